/*
 * Ends a login step on the login screen by mode. Mode 0 runs performLogin, and mode 1 only
 * dismisses the progress dialog. Any other value dismisses it and opens the main FragmentHolder.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class LoginFinishTask implements Runnable {
	public final int mode;
	final LoginFromAnonUser activity;
    
	public LoginFinishTask(final LoginFromAnonUser loginFromAnonUser, final int mode) {
		this.mode = mode;
		activity = loginFromAnonUser;
	}

	@Override
	public final void run() {
		switch (this.mode) {
		case 0:
			LoginFromAnonUser.performLogin(activity);
			return;
		case 1:
			if (activity.progressDialog != null) {
				try {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				catch (final Exception ex) {}
			}
			return;
		default :
			final cmApp app = (cmApp)activity.getApplication();
			if (activity.progressDialog != null) {
				try {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				catch (final Exception ex) {}
			}
			// The screen is stored under LOGIN in app.tbd rather than finished here. The history
			// list is cleared before the new activity starts.
			app.tbd.put("LOGIN",activity);
			app.clearHistoryList();
			final Intent intentSplash = new Intent(activity,FragmentHolder.class);
			// Only NEW_TASK is set, unlike the groups path, which also clears the top and finishes
			// itself.
			intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intentSplash);
		}
	}
}
