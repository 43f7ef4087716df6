/*
 * Shows the profile screen a one-button alert saying it is not connected and must be online to
 * switch to a profile not used before. It builds a dialog, so it has to run on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class AvailableProfileOfflineAlert implements Runnable {
	final HomeViewProfileAvailableProfile profile;
    
	AvailableProfileOfflineAlert(final HomeViewProfileAvailableProfile homeViewProfileAvailableProfile) {
		profile = homeViewProfileAvailableProfile;
	}

	@Override
	public final void run() {
		// Each text goes through DataHelper.getDatabaseString first. The OK button has a null
		// listener, so tapping it only dismisses the dialog.
		new AlertDialog.Builder(profile).setTitle(DataHelper.getDatabaseString(profile.getString(R.string.lp_not_connected)))
                                                                        .setMessage(DataHelper.getDatabaseString(profile.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before)))
                                                                        .setPositiveButton(DataHelper.getDatabaseString(profile.getString(R.string.lp_OK)),null)
                                                                        .show();
	}
}
