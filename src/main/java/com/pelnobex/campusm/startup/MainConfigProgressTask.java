/*
 * Does the same job as the login version but for Main. It clears any existing dialog through
 * Main.dismissProgressDialog, shows a new non-cancelable horizontal progress bar at 0 stored in
 * Main.progressDialog, and starts the preSeedImages thread with PreSeedDispatchRunnable in mode 2.
 */
package com.pelnobex.campusm.startup;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class MainConfigProgressTask implements Runnable {
    final Main activity;

    MainConfigProgressTask(Main main) {
        this.activity = main;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Main main = this.activity;
        main.dismissProgressDialog();
        main.progressDialog = new ProgressDialog(main);
        main.progressDialog.setProgressStyle(1);
        main.progressDialog.setTitle(DataHelper.getDatabaseString(main.getString(R.string.lp_pleaseWait)));
        main.progressDialog.setMessage(DataHelper.getDatabaseString(main.getString(R.string.lp_configuring_app)));
        main.progressDialog.setCancelable(false);
        main.progressDialog.setProgress(0);
        main.progressDialog.show();
        new Thread(null, new PreSeedDispatchRunnable(this, 2), "preSeedImages").start();
    }
}
