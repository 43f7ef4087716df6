/*
 * Replaces any open progress dialog on the terms-of-use screen with a new "configuring" dialog,
 * then starts SetupDispatchTask action 6 on a background thread. It builds a dialog, so it has to
 * run on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowProfileProgressRunnable implements Runnable {
    final LoginTermsOfUseForProfile profile;

    ShowProfileProgressRunnable(LoginTermsOfUseForProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void run() {
        if (this.profile.progressDialog != null) {
            try {
                this.profile.progressDialog.dismiss();
                this.profile.progressDialog = null;
            } catch (final Exception ex) {
            }
        }
        this.profile.progressDialog = new ProgressDialog(this.profile);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar that starts at 0 below.
        this.profile.progressDialog.setProgressStyle(1);
        this.profile.progressDialog.setTitle(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_pleaseWait)));
        this.profile.progressDialog.setMessage(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_configuring_app)));
        // The dialog can't be cancelled, so the user can't back out while the background task
        // runs; code elsewhere has to close it.
        this.profile.progressDialog.setCancelable(false);
        this.profile.progressDialog.setProgress(0);
        this.profile.progressDialog.show();
        // The thread starts only after show(), so the dialog already exists when the task begins.
        new Thread(null, new SetupDispatchTask(this, 6), "preSeedImages").start();
    }
}
