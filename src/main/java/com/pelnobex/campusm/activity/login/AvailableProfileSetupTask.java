/*
 * Replaces any open progress dialog on the profile screen with a fresh, non-cancelable horizontal
 * one starting at 0. Before that it commits any pending OAuth login data held on the app. It then
 * starts a thread named preSeedImages running a UiDispatchRunnable built with this task and code
 * 3. It creates dialogs, so it runs on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.OAuthHelper;

final class AvailableProfileSetupTask implements Runnable {
    final HomeViewProfileAvailableProfile profile;
    
    AvailableProfileSetupTask(final HomeViewProfileAvailableProfile homeViewProfileAvailableProfile) {
		profile = homeViewProfileAvailableProfile;
	}

	@Override
	public final void run() {

		// Dismissal errors are swallowed; if dismiss throws, the old reference stays until it is
		// overwritten below.
		if (profile.progressDialog != null) {
			try {
				profile.progressDialog.dismiss();
				profile.progressDialog = null;
			}
			catch (final Exception ex) {}
		}

		final cmApp app = (cmApp)profile.getApplication();
		final OAuthHelper oaHelper = app.oaHelper;
		// The OAuth result handler leaves this helper on the app when several profiles are
		// offered. It is committed against this screen once and then cleared, so a later run does
		// not commit it again.
		if (oaHelper != null) {
			oaHelper.commitLoginData(profile);
			app.oaHelper = null;
		}

		profile.progressDialog = new ProgressDialog(profile); 
		profile.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		profile.progressDialog.setTitle(DataHelper.getDatabaseString(profile.getString(R.string.lp_pleaseWait)));
		profile.progressDialog.setMessage(DataHelper.getDatabaseString(profile.getString(R.string.lp_configuring_app)));
		profile.progressDialog.setCancelable(false);
		profile.progressDialog.setProgress(0);
		profile.progressDialog.show(); 
		final UiDispatchRunnable uithread = new UiDispatchRunnable(this,3);
		new Thread(null,uithread,"preSeedImages").start();


	}
}
