/*
 * Shows the groups screen a one-button alert saying it is not connected and must be online to
 * switch to a profile not used before. The texts pass through DataHelper.getDatabaseString, and
 * the OK button only dismisses the dialog.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class GroupsOfflineAlert implements Runnable {
	final HomeViewProfileGroups groups;
    
	GroupsOfflineAlert(final HomeViewProfileGroups homeViewProfileGroups) {
		groups = homeViewProfileGroups;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(groups).setTitle(DataHelper.getDatabaseString(groups.getString(R.string.lp_not_connected)))
		.setMessage(DataHelper.getDatabaseString(groups.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before)))
		.setPositiveButton(DataHelper.getDatabaseString(groups.getString(R.string.lp_OK)),null)
		.show();
	}
}
