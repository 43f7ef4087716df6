/*
 * Shows a bottom sheet inviting the user to rate the app or write feedback, while the host decides
 * what each action actually does. onCreateDialog adds BottomSheetShowListener so the sheet opens
 * fully expanded. onCreateView fills every label from DataHelper and wires three buttons to
 * ClickDispatcher, whose companion handlers forward to RateDialogHost. The doNotReset flag
 * separates closing through clear() from a user cancel, because only a user cancel resets
 * RateUsManager's opened count.
 */
package com.pelnobex.campusm.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelnobex.campusm.keele.R
import com.pelnobex.campusm.util.DataHelper
import com.pelnobex.campusm.util.FeedbackTypeManager
import com.pelnobex.campusm.util.RateUsManager

class RateUsDialog private constructor(val host: RateDialogHost) : BottomSheetDialogFragment() {

    companion object {
        /**
         * Lets callers write RateUsDialog(host) even though the constructor is private.
         */
        operator fun invoke(host: RateDialogHost): RateUsDialog = RateUsDialog(host)

        @JvmStatic
        fun handleWriteFeedback(rateUsDialog: RateUsDialog) {
            rateUsDialog.host.writeFeedback()
        }

        @JvmStatic
        fun handleLaunchRateFlow(rateUsDialog: RateUsDialog) {
            rateUsDialog.host.launchRateFlow()
        }

        /**
         * Calls the host's dismiss, not this fragment's, so the host controls how the sheet
         * closes.
         */
        @JvmStatic
        fun handleDismiss(rateUsDialog: RateUsDialog) {
            rateUsDialog.host.dismiss()
        }
    }

    lateinit var title: TextView
    lateinit var subTitle: TextView
    lateinit var button: TextView
    lateinit var makeItBetter: TextView
    lateinit var closeButton: View
    lateinit var feedbackButton: TextView
    lateinit var notSatisfied: TextView

    /**
     * Only clear() sets this flag, and nothing resets it afterwards for this instance.
     */
    var doNotReset = false

    /**
     * Sets the flag before dismissing, so a cancel arriving afterwards does not clear the count.
     */
    fun clear() {
        doNotReset = true
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A user cancel, such as a back press or a tap outside the sheet, resets the count unless
        // clear() ran first.
        if(!doNotReset) {
            RateUsManager.clearLastOpenedCount()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener(BottomSheetShowListener(dialog))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_rate_us, container, false).apply {
        // The lateinit views are assigned here, so reading them before onCreateView throws
        // UninitializedPropertyAccessException.
        title = findViewById(R.id.enjoyingApp)
        subTitle = findViewById(R.id.rateUs)
        button = findViewById(R.id.loveItButton)
        makeItBetter = findViewById(R.id.makeItBetter)
        closeButton = findViewById(R.id.closeButton)
        feedbackButton = findViewById(R.id.writeFeedback)
        notSatisfied = findViewById(R.id.notSatisfied)

        // The qualifier picks the fragment's context, because inside apply the receiver is the
        // inflated View.
        title.text = DataHelper.getDatabaseString(this@RateUsDialog.context, R.string.lpEnjoyingApp)
        subTitle.text = DataHelper.getDatabaseString(this@RateUsDialog.context, R.string.lpRateOrLeaveFeedback)
        button.text = DataHelper.getDatabaseString(this@RateUsDialog.context, R.string.lpLoveIt)
        notSatisfied.text = DataHelper.getDatabaseString(this@RateUsDialog.context, R.string.lpNotSatisfied)
        feedbackButton.text = DataHelper.getDatabaseString(this@RateUsDialog.context, R.string.lpWriteFeedback)
        makeItBetter.text = DataHelper.getDatabaseString(this@RateUsDialog.context, R.string.lpMakeCampusmBetter)

        // These indexes must match ClickDispatcher's branches: 0 launches rating, 1 dismisses, 2
        // writes feedback.
        button.setOnClickListener(ClickDispatcher(this@RateUsDialog, 0))
        closeButton.setOnClickListener(ClickDispatcher(this@RateUsDialog, 1))
        feedbackButton.setOnClickListener(ClickDispatcher(this@RateUsDialog, 2))

        // When feedback is not offered, all three feedback views are hidden; otherwise they keep
        // their inflated visibility.
        if (!FeedbackTypeManager.shouldShowInMenu()) {
            notSatisfied.visibility = View.GONE
            feedbackButton.visibility = View.GONE
            makeItBetter.visibility = View.GONE
        }
    }

    /**
     * Implemented by the caller to perform the three actions the sheet offers.
     */
    interface RateDialogHost {
        fun launchRateFlow()

        fun writeFeedback()

        fun dismiss()
    }
}
