/*
 * Closes any progress dialog and reports a successful student details submission, finishing the
 * screen when OK is tapped.
 */
package com.pelnobex.campusm.activity;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class SubmitSuccessRunnable implements Runnable {
    final StaffsEnterStudentDetails details;

    SubmitSuccessRunnable(StaffsEnterStudentDetails details)
    {
        this.details = details;
    }

    @Override
    public final void run()
    {
        if (details.progressDialog != null) {
            try {
                // Dismiss errors are swallowed so the success message still appears.
                details.progressDialog.dismiss();
                StaffsEnterStudentDetails.clearProgressDialog(details);
            } catch (Exception e) {
            }
        }
        // Kind 2 makes GenericDialogClickListener finish the details activity through this
        // runnable's details field.
        new AlertDialog.Builder(details).setMessage(DataHelper.getDatabaseString(details.getString(R.string.lp_details_submitted_successfully))).setPositiveButton(DataHelper.getDatabaseString(details.getString(R.string.lp_OK)), new GenericDialogClickListener(this, 2)).show();
    }
}
