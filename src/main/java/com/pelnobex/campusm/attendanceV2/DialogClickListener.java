/*
 * Handles dialog button clicks for the check-in flow, choosing the action by kind.
 */
package com.pelnobex.campusm.attendanceV2;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelnobex.campusm.Dbg;

final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * For kinds 0 and 1, this must be a CheckinLocationSuccessListener, or the cast throws
     * ClassCastException.
     */
    final Object target;

    public  DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object thiss = this.target;
        switch (kind) {
            // Records status "none" for the listener's model, then redraws the student screen so
            // it shows that status.
            case 0:
                dialog.dismiss();
                Dbg.d("checkins: checkLocationSettingAndHandleCheckin", "bluetooth permission request was cancelled by the user, proceeding to updateCheckinStatusForStudent");
                CheckinLocationSuccessListener l = (CheckinLocationSuccessListener)thiss;
                l.client.dataHelper.updateCheckinStatusForStudent(l.model, "none");
                l.client.updateStudentScreen();
                break;
            // Asks the system to turn Bluetooth on and leaves the dialog to the system's handling.
            case 1:
                ((CheckinLocationSuccessListener)thiss).client.activity.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                break;
            // Any other kind only dismisses the dialog.
            default:
                dialog.dismiss();
                break;
        }
    }
}
