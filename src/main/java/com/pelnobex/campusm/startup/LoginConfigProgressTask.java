/*
 * Puts up a fresh, non-cancelable horizontal progress dialog on the LoginUserInput screen, then
 * starts a background thread named preSeedImages. Any dialog already stored on the activity is
 * dismissed first, so only one is left on screen. The new dialog is stored back in the same
 * activity field, which is where LoginFinishTask later finds and dismisses it.
 */
package com.pelnobex.campusm.startup;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class LoginConfigProgressTask implements Runnable {
    final LoginUserInput activity;

    LoginConfigProgressTask(LoginUserInput loginUserInput) {
        this.activity = loginUserInput;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LoginUserInput loginUserInput = this.activity;
        if (loginUserInput.progressDialog != null) {
            try {
                loginUserInput.progressDialog.dismiss();
                // If dismiss throws, the field is not cleared here, but it is overwritten just
                // below anyway.
                loginUserInput.progressDialog = null;
            } catch (Exception unused) {
            }
        }
        loginUserInput.progressDialog = new ProgressDialog(loginUserInput);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar that starts at 0.
        loginUserInput.progressDialog.setProgressStyle(1);
        loginUserInput.progressDialog.setTitle(DataHelper.getDatabaseString(loginUserInput.getString(R.string.lp_pleaseWait)));
        loginUserInput.progressDialog.setMessage(DataHelper.getDatabaseString(loginUserInput.getString(R.string.lp_configuring_app)));
        // Non-cancelable, so the back key cannot close the dialog while configuration runs.
        loginUserInput.progressDialog.setCancelable(false);
        loginUserInput.progressDialog.setProgress(0);
        loginUserInput.progressDialog.show();
        // The thread starts only after show(), so the dialog is already on screen when the
        // background work begins.
        new Thread(null, new PreSeedDispatchRunnable(this, 1), "preSeedImages").start();
    }
}
