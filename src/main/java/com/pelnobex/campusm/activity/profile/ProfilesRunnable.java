/*
 * Runs one of three actions on ListAnonymouseProfiles, chosen by mode. Mode 0 calls
 * setMatchingProfile. Mode 1 closes the progress dialog, stores the screen under AVAILABLEPROFILE
 * in the application's tbd map, opens FragmentHolder and clears history. Any other mode only
 * closes the dialog.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class ProfilesRunnable implements Runnable {
	public final int mode;
	final ListAnonymouseProfiles profiles;

	public ProfilesRunnable(ListAnonymouseProfiles profiles, int mode) {
		this.mode = mode;
		this.profiles = profiles;
	}

	public final void run() {
		switch (mode) {
		case 0:
			profiles.setMatchingProfile();
			break;
		case 1:
			cmApp application = (cmApp) profiles.getApplication();
			if (profiles.progressDialog != null) {
				try {
					profiles.progressDialog.dismiss();
					profiles.progressDialog = null;
				} catch (Exception exception) {
				}
			}

			// The screen is stored before FragmentHolder starts, and history is cleared only after
			// the start call.
			application.tbd.put("AVAILABLEPROFILE", profiles);
			profiles.startActivity(new Intent(profiles, FragmentHolder.class));
			application.clearHistoryList();

			break;
		default:
			if (profiles.progressDialog != null) {
				try {
					profiles.progressDialog.dismiss();
					profiles.progressDialog = null;
				} catch (Exception exception) {
				}
			}
		}

	}
}
