/*
 * Click handler that performs a step on its owning activity, chosen by an action code. Code 0
 * restarts the stored error intent of a CriticalError, code 1 makes a FragmentHolder navigate to
 * destination 14, and any other code opens dialog 0 on StaffsEnterStudentDetails.
 */
package com.pelnobex.campusm.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    final AppCompatActivity activity;

    public ActivityClickListener(AppCompatActivity parent, int runAction) {
        this.action = runAction;
        this.activity = parent;
    }

    @Override
    public final void onClick(View b) {
        int intAction = action;
        AppCompatActivity activity = this.activity;
        // The activity must be of the type matching the code, or the cast throws
        // ClassCastException.
        switch (intAction) {
            case 0:
                // With no stored intent the retry click does nothing.
                if (((CriticalError) activity).errorAction != null) {
                    CriticalError act = (CriticalError) activity;
                    act.startActivity(act.errorAction);
                    return;
                }
                return;
            case 1:
                ((FragmentHolder) activity).navigate(14, null);
                return;
            default:
                ((StaffsEnterStudentDetails) activity).showDialog(0);
                return;
        }
    }
}
