/*
 * Tells the user that a student details submission failed, after closing any progress dialog still
 * showing.
 */
package com.pelnobex.campusm.activity;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class SubmitFailureRunnable implements Runnable {
    final StaffsEnterStudentDetails details;

    SubmitFailureRunnable(StaffsEnterStudentDetails details)
    {
        this.details = details;
    }

    @Override
    public final void run()
    {
        if (details.progressDialog != null) {
            // Exceptions from dismissing are swallowed so the failure message is still shown. The
            // reference is cleared only after a dismiss that did not throw.
            try {
                details.progressDialog.dismiss();
                StaffsEnterStudentDetails.clearProgressDialog(details);
            } catch (Exception e) {
            }
        }
        new AlertDialog.Builder(details).setMessage(DataHelper.getDatabaseString(details.getString(R.string.lp_problem_submitting_details))).setPositiveButton(DataHelper.getDatabaseString(details.getString(R.string.lp_OK)), null).show();
    }
}
