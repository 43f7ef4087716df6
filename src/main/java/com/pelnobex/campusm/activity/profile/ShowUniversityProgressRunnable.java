/*
 * Replaces any open progress dialog on the university credentials screen with a new "configuring"
 * dialog, then starts SetupDispatchTask action 10 on a background thread. It creates a dialog, so
 * it has to run on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowUniversityProgressRunnable implements Runnable {
    final SetupUniversityCredentials credentials;

    ShowUniversityProgressRunnable(SetupUniversityCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        if (this.credentials.progressDialog != null) {
            try {
                this.credentials.progressDialog.dismiss();
                this.credentials.progressDialog = null;
            } catch (final Exception ex) {
            }
        }
        this.credentials.progressDialog = new ProgressDialog(this.credentials);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, set to 0 below.
        this.credentials.progressDialog.setProgressStyle(1);
        this.credentials.progressDialog.setTitle(DataHelper.getDatabaseString(this.credentials.getString(R.string.lp_pleaseWait)));
        this.credentials.progressDialog.setMessage(DataHelper.getDatabaseString(this.credentials.getString(R.string.lp_configuring_app)));
        // The user can't cancel the dialog; code elsewhere has to close it.
        this.credentials.progressDialog.setCancelable(false);
        this.credentials.progressDialog.setProgress(0);
        this.credentials.progressDialog.show();
        // The background task starts after show(), so the dialog is up first.
        new Thread(null, new SetupDispatchTask(this, 10), "preSeedImages").start();
    }
}
