/*
 * Replaces any open progress dialog on the profile group selection screen with a new "configuring"
 * dialog, then starts SetupDispatchTask action 7 on a background thread. It creates a dialog, so
 * it must run on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowSelectProgressRunnable implements Runnable {
    final SelectProfileGroup group;

    ShowSelectProgressRunnable(SelectProfileGroup group) {
        this.group = group;
    }

    @Override
    public final void run() {
        if (this.group.progressDialog != null) {
            try {
                this.group.progressDialog.dismiss();
                this.group.progressDialog = null;
            } catch (final Exception ex) {
            }
        }
        this.group.progressDialog = new ProgressDialog(this.group);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, starting at 0 below.
        this.group.progressDialog.setProgressStyle(1);
        this.group.progressDialog.setTitle(DataHelper.getDatabaseString(this.group.getString(R.string.lp_pleaseWait)));
        this.group.progressDialog.setMessage(DataHelper.getDatabaseString(this.group.getString(R.string.lp_configuring_app)));
        // The dialog can't be cancelled by the user; it stays until code elsewhere closes it.
        this.group.progressDialog.setCancelable(false);
        this.group.progressDialog.setProgress(0);
        this.group.progressDialog.show();
        // The task starts after show(), so the dialog is visible before the background work
        // begins.
        new Thread(null, new SetupDispatchTask(this, 7), "preSeedImages").start();
    }
}
