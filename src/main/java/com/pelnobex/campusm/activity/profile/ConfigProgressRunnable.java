/*
 * Replaces any open progress dialog on the AvailableProfile activity with a new non-cancellable
 * bar dialog showing a configuring message at 0. It then starts SetupDispatchTask in mode 0 on a
 * background thread named preSeedImages. It creates and shows a dialog, so it must run on the UI
 * thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ConfigProgressRunnable implements Runnable
{
    final AvailableProfile profile;

    ConfigProgressRunnable(final AvailableProfile profile) {
        this.profile = profile;
    }
    
    @Override
    public final void run() {
        if (this.profile.progressDialog != null) {
            // A dismiss that throws, for example because its window is gone, is ignored; the field
            // is overwritten by the new dialog below either way.
            try {
                this.profile.progressDialog.dismiss();
                this.profile.progressDialog = null;
            }
            catch (final Exception localException) {}
        }
        this.profile.progressDialog = new ProgressDialog(this.profile);
        // 1 is ProgressDialog.STYLE_HORIZONTAL, a bar that setProgress fills, starting here at 0.
        this.profile.progressDialog.setProgressStyle(1);
        this.profile.progressDialog.setTitle(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_pleaseWait)));
        this.profile.progressDialog.setMessage(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_configuring_app)));
        this.profile.progressDialog.setCancelable(false);
        this.profile.progressDialog.setProgress(0);
        this.profile.progressDialog.show();
        final SetupDispatchTask task = new SetupDispatchTask(this, 0);
        new Thread(null, task, "preSeedImages").start();
    }
}
