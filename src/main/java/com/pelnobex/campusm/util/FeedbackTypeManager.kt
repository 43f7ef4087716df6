/*
 * Keeps the set of enabled feedback types in global state and supplies localized labels for the
 * enabled ones.
 */
package com.pelnobex.campusm.util

import android.content.Context

import com.pelnobex.campusm.keele.R

object FeedbackTypeManager {

    /**
     * Starts with every type except PRESELECT; disableType later replaces this set with a list.
     */
    private var enabledTypes: Collection<FeedbackType> = FeedbackType.values().filter { it != FeedbackType.PRESELECT }.toHashSet()

    fun disableType(type: FeedbackType) { enabledTypes = enabledTypes.filter{ it != type } }

    /**
     * Adds a type only when it is absent, so repeated calls create no duplicates.
     */
    fun enableType(type: FeedbackType) { if (!enabledTypes.contains(type)) enabledTypes = enabledTypes + type }

    /**
     * PRESELECT is filtered out here again because reset can enable it.
     */
    fun getItemsLabelsForToolbar(context: Context): Array<CharSequence> =
        enabledTypes.filter { it != FeedbackType.PRESELECT }.map { getTypeLabel(context, it) }.toTypedArray<CharSequence>()

    fun getTypeLabel(context: Context, type: FeedbackType): String =
        when (type) {
            FeedbackType.FEEDBACK -> DataHelper.getDatabaseString(context, R.string.lp_send_feedback)
            // We consider PRESELECT as a report a problem type:
            FeedbackType.ERROR, FeedbackType.PRESELECT -> DataHelper.getDatabaseString(context, R.string.lp_report_problem)
            FeedbackType.IDEAS -> DataHelper.getDatabaseString(context, R.string.lp_tellUs_anyIdeas)
        }

    fun isTypeEnabled(feedbackType: FeedbackType) = enabledTypes.contains(feedbackType)

    /**
     * Enables every type, PRESELECT included, unlike the initial state, and brings back any types
     * that were disabled.
     */
    fun reset() = FeedbackType.values().forEach{ enableType(it) }

    /**
     * Having only PRESELECT enabled does not make the menu visible.
     */
    fun shouldShowInMenu() = enabledTypes.any { it != FeedbackType.PRESELECT }
}
