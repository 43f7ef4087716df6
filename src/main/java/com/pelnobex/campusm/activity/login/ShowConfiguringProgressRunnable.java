/*
 * Replaces any progress dialog on the CMAUTH activity with a non-cancelable horizontal configuring
 * dialog that starts at 0. It then starts UiDispatchRunnable in mode 2 on a new thread named
 * "preSeedImages". It shows a dialog, so it must run on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowConfiguringProgressRunnable implements java.lang.Runnable {
    final HomeViewCMAUTHSetupUniversityCredentials credentials;
    ShowConfiguringProgressRunnable(HomeViewCMAUTHSetupUniversityCredentials credentials){
        this.credentials = credentials;
    }
    @Override
    public final void run() {
        HomeViewCMAUTHSetupUniversityCredentials activity = this.credentials;
        // A dismiss failure is swallowed; the old reference is overwritten below either way.
        if (activity.progressDialog != null) {
            try {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            } catch (Exception e) {
            }
        }

        activity.progressDialog = new ProgressDialog(activity);
        ProgressDialog dialog = activity.progressDialog;
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)));
        dialog.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_configuring_app)));
        dialog.setCancelable(false);
        dialog.setProgress(0);
        activity.progressDialog.show();
        UiDispatchRunnable dispatchTask = new UiDispatchRunnable(this,2);
        (new Thread((ThreadGroup) null, (Runnable)dispatchTask, "preSeedImages")).start();
    }
}
