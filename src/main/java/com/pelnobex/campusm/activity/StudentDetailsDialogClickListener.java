/*
 * Button handler for the student details screen, where kind chooses between reopening a dialog and
 * calling the screen's back-press helper.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;

final class StudentDetailsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    final StaffsEnterStudentDetails details;
    // 0 = showDialog

    public StudentDetailsDialogClickListener(StaffsEnterStudentDetails details, int kind)
    {
        this.kind = kind;
        this.details = details;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind) {
            case 0:
                details.showDialog(0);
                break;

            // Any kind other than 0 calls the static callSuperOnBackPressed with the details
            // screen.
            default:
                StaffsEnterStudentDetails.callSuperOnBackPressed(details);
                break;

        }
    }
}
