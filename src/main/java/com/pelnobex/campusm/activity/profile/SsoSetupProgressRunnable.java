/*
 * Replaces any open progress dialog on the SSO credentials controller with a new "configuring"
 * dialog, then starts SetupDispatchTask action 9 on a background thread. It must run on the UI
 * thread. Unlike the matching runnables for the other screens, a failed dismiss here is logged
 * through BundleHelper.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import helpers.BundleHelper;

final class SsoSetupProgressRunnable implements Runnable {
    final SetupCredentialsSSOViewController controller;

    SsoSetupProgressRunnable(SetupCredentialsSSOViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (this.controller.progressDialog != null) {
            try {
                this.controller.progressDialog.dismiss();
                this.controller.progressDialog = null;
            } catch (final Exception e) {
                // After logging, the old dialog reference is overwritten by the new dialog below.
                BundleHelper.logException(e, new StringBuilder(""), "SetupCredentialsSSOViewController : setupReturnRunStartup ", e);
            }
        }
        this.controller.progressDialog = new ProgressDialog(this.controller);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar starting at 0.
        this.controller.progressDialog.setProgressStyle(1);
        this.controller.progressDialog.setTitle(DataHelper.getDatabaseString(this.controller.getString(R.string.lp_pleaseWait)));
        this.controller.progressDialog.setMessage(DataHelper.getDatabaseString(this.controller.getString(R.string.lp_configuring_app)));
        // The user can't cancel the dialog, so it stays up until code elsewhere closes it.
        this.controller.progressDialog.setCancelable(false);
        this.controller.progressDialog.setProgress(0);
        this.controller.progressDialog.show();
        // The thread starts after show(), so the dialog is visible before the task runs.
        new Thread(null, new SetupDispatchTask(this, 9), "preSeedImages").start();
    }
}
