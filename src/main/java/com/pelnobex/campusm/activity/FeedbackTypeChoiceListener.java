/*
 * Turns a choice in the feedback-type list into a FeedbackDialog. The chosen label is compared
 * with the localized label of each FeedbackType, and the matching type's ordinal and title go into
 * the dialog's arguments. If no label matches, no dialog is shown.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.dialog.FeedbackDialog;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.FeedbackType;
import com.pelnobex.campusm.util.FeedbackTypeManager;

final class FeedbackTypeChoiceListener implements DialogInterface.OnClickListener {

    final FragmentHolder holder;
    /**
     * Labels shown in the list. The index which points into this array, so it must be the same
     * array the list was built from.
     */
    final CharSequence[] sequences;

    FeedbackTypeChoiceListener(FragmentHolder holder, CharSequence[] sequences)
    {
        this.holder = holder;
        this.sequences = sequences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        FeedbackDialog f = new FeedbackDialog();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        Bundle b = new Bundle();

        // Labels are fetched again on each click and compared by content, so the match depends on
        // the text, not on the list position.
        if (sequences[which].equals(FeedbackTypeManager.INSTANCE.getTypeLabel(holder.getBaseContext(), FeedbackType.FEEDBACK))) {
            b.putInt("feedbackType", FeedbackType.FEEDBACK.ordinal());
            b.putString("feedbackTitle", DataHelper.getDatabaseString(holder.getString(R.string.lp_send_feedback)));

        } else if (sequences[which].equals(FeedbackTypeManager.INSTANCE.getTypeLabel(holder.getBaseContext(), FeedbackType.ERROR))) {
            b.putInt("feedbackType", FeedbackType.ERROR.ordinal());
            b.putString("feedbackTitle",  DataHelper.getDatabaseString(holder.getString(R.string.lp_report_problem)));

        } else if (sequences[which].equals(FeedbackTypeManager.INSTANCE.getTypeLabel(holder.getBaseContext(), FeedbackType.IDEAS))) {
            b.putInt("feedbackType", FeedbackType.IDEAS.ordinal());
            b.putString("feedbackTitle", DataHelper.getDatabaseString(holder.getString(R.string.lp_send_suggestion)));
        }

        // Guards against a label that matches none of the three types, in which case the click
        // does nothing.
        if (b.containsKey("feedbackType")) {
            f.setArguments(b);
            f.show(holder.getSupportFragmentManager(), "_FEEDBACKDIALOG");
        }
    }
}
