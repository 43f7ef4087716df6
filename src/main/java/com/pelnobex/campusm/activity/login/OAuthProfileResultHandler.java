/*
 * Acts on the OAuth login result on the UI thread, choosing by how many profiles the group offers.
 * With none it shows the group's failure message. With exactly one it switches the app to that
 * profile. With several it opens the AvailableProfile chooser with the returned user details. A
 * null result only dismisses the progress dialog. In the single-profile case the previous profile,
 * person and password are kept and passed on.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.activity.profile.AvailableProfile;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({ "rawtypes"})
final class OAuthProfileResultHandler implements Runnable {
	final OAuthLoginTask task;
	final HashMap data;
	final HashMap profileGroup;
	final HashMap authAccess;
	
	OAuthProfileResultHandler(final OAuthLoginTask oAuthLoginTask, final HashMap hashData, final HashMap hashMap, final HashMap hashMap1) {
		task = oAuthLoginTask;
		data = hashData;
		profileGroup = hashMap;
		authAccess = hashMap1;
	}

	@SuppressWarnings({ "synthetic-access", "unchecked" })
	@Override
	public final void run() {
		if (data == null) {
			if (task.groups.progressDialog != null) {
				try {
					task.groups.progressDialog.dismiss();
					task.groups.clearProgressDialog();
				}
				catch (final Exception ex) {}
			}
			return;
		}

		final ArrayList profileArray = (ArrayList)(profileGroup.get("profiles"));
		// A copy of the group's profile list; the group's profiles entry must be a non-null
		// ArrayList.
		final ArrayList profiles = new ArrayList(profileArray);

		if (profiles.size() < 1) {
			if (task.groups.progressDialog != null) {
				try {
					task.groups.progressDialog.dismiss();
					task.groups.clearProgressDialog();
				}
				catch (final Exception ex) {}
			}
			// The message comes from the group's authFailureMessage. authAccess is not null here,
			// because the login task only produces non-null data after setting authAccess.
			new AlertDialog.Builder(task.groups).setMessage((CharSequence)authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(task.groups.getString(R.string.lp_OK)),null).show();
		}
		else if (profiles.size() == 1) {
			// Values from before the switch, captured before the app fields are overwritten below.
			final String oldProfileId = task.app.profileId;
			final String oldPersonId = task.app.personId;
			final String oldLoginPassword = task.app.password;

			// For example, if the only profile has profileId 42, then 42 becomes the app's
			// profile. It is also saved as a recent profile with the current time and its
			// description.
			task.app.profileId = (String)(((HashMap)(profiles.get(0))).get("profileId"));

			final RecentProfile recent = new RecentProfile();
			recent.setProfileID(task.app.profileId);
			recent.setDate(System.currentTimeMillis());
			recent.setDesc(task.app.getProfileDescriptionByProfileID(task.app.profileId));
			task.app.getRecentManager().insertRecentProfile(recent);

			task.groups.recordProfileChangeHit();

			task.app.hasUsedOAuthProfile = true;
			task.app.switchLanguagePack();

			// The feed list and its timestamp are reset to null and 0, so feeds from the previous
			// profile are not reused.
			task.app.availableFeeds = null;
			task.app.availableFeedsLUD = 0L;
			//update new person / password details
			task.app.personId = (String)data.get("personId");
			task.app.password = (String)data.get("password");
			//update the startup data used based on the new profileId
			task.app.startupData = task.app.dh.getStartupData(task.app.profileId);

			// When online, setup runs in the background; when offline, the selection is applied
			// right away with the old values.
			if (NetworkHelper.isNetworkConnected(task.groups)) {
				new ProfileSetupAsyncTask(this,oldProfileId,oldPersonId,oldLoginPassword).execute();
			}
			else {
				HomeViewProfileGroups.applyProfileSelection(task.groups, task.app, oldProfileId, oldPersonId, oldLoginPassword);
			}
		}
		else {
			if (task.groups.progressDialog != null) {
				try {
					task.groups.progressDialog.dismiss();
					task.groups.clearProgressDialog();
				}
				catch (final Exception ex) {}
			}
			final Intent intent = new Intent(task.groups, AvailableProfile.class);
			// indexOf finds the group in the app's list by equals, or gives -1 if it is no longer
			// there.
			intent.putExtra("profileGroupIndex", task.app.profileGroups.indexOf(profileGroup));
			intent.putExtra("email", (String)data.get("emailAddress"));
			intent.putExtra("firstname", (String)data.get("firstName"));
			intent.putExtra("lastname", (String)data.get("surname"));
			intent.putExtra("password", (String)data.get("password"));
			intent.putExtra("personId", (String)data.get("personId"));
			// The helper is left on the app so the profile screen's setup task can commit its
			// login data later and then clear it.
			task.app.oaHelper = task.groups.oAuthHelper;
			task.groups.startActivity(intent);
		}
	}
}
