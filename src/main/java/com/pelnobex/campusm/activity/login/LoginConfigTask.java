/*
 * Swaps any open progress dialog on the login screen for a new horizontal one saying please wait
 * and configuring the app. It then starts a thread named preSeedImages running a
 * UiDispatchRunnable built with this task and code 9.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class LoginConfigTask implements Runnable {
	final LoginFromAnonUser activity;
    
	LoginConfigTask(final LoginFromAnonUser loginFromAnonUser) {
		activity = loginFromAnonUser;
	}

	@Override
	public final void run() {
		// A failed dismiss is ignored, since the field is reassigned right after either way.
		if (activity.progressDialog != null) {
			try {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			catch (final Exception ex) {}
		}

		activity.progressDialog = new ProgressDialog(activity); 
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		activity.progressDialog.setTitle(DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)));
		activity.progressDialog.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_configuring_app)));
		// Not cancelable, so back cannot close it; it stays until code dismisses it.
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setProgress(0);
		activity.progressDialog.show();
		final UiDispatchRunnable uithread = new UiDispatchRunnable(this,9);
		new Thread(null,uithread,"preSeedImages").start();
    }
}
