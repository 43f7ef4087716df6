/*
 * Runnable that switches the given profile screen to the app's current user. It reads first name,
 * surname, email and password from the app when it runs, not when it is built.
 */
package com.pelnobex.campusm.activity.login;

import com.pelnobex.campusm.cmApp;

final class AvailableProfileLoginTask implements Runnable {
    public final int mode;
	final HomeViewProfileAvailableProfile profile;
	final cmApp app;
    
    public AvailableProfileLoginTask(final HomeViewProfileAvailableProfile homeViewProfileAvailableProfile, final cmApp app, final int mode) {
		this.mode = mode;
		profile = homeViewProfileAvailableProfile;
		this.app = app;
    }

	@Override
	public final void run() {
		// Mode 0 and every other mode make the same call with false as the last argument, so the
		// mode does not change the outcome.
		switch (this.mode) {
		case 0:
			HomeViewProfileAvailableProfile.switchProfile(profile, app.firstName, app.surname, app.email, app.password, false);
			return;
		default :
			HomeViewProfileAvailableProfile.switchProfile(profile, app.firstName, app.surname, app.email, app.password, false);
			return;
		}
	}
}
