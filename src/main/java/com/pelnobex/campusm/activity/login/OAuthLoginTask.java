/*
 * Runs the OAuth login for the selected profile group and saves the returned login data with the
 * group's id. It then hands the result to OAuthProfileResultHandler on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

import java.util.HashMap;

@SuppressWarnings({ "rawtypes"})
final class OAuthLoginTask implements Runnable {
	final HomeViewProfileGroups groups;
    final cmApp app;
    final String username;
    final String secret;
    
	// The third and fourth arguments become username and secret; secret is only checked for null
	// and is not passed on.
	OAuthLoginTask(final HomeViewProfileGroups homeViewProfileGroups, final cmApp app, final String hashData, final String hashMap) {
		groups = homeViewProfileGroups;
		this.app = app;
		username = hashData;
		secret = hashMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		// The group is picked from the app's list by the screen's profileGroupIndex.
		final HashMap profileGroup = (HashMap)(app.profileGroups.get(groups.profileGroupIndex));
		HashMap authAccess = null;

		// Unless both values are set, authAccess stays null and no login call is made. data then
		// stays null, and the handler only dismisses the progress dialog and stops.
		if ((username != null) && (secret != null)) {
			if (profileGroup.containsKey("authAccess") && (profileGroup.get("authAccess") instanceof HashMap)) {
				authAccess = (HashMap)(profileGroup.get("authAccess"));
			}
			else {
				// A group with no map under authAccess gets an empty one, so the oAuthCallbackType
				// passed below is null.
				authAccess = new HashMap();
			}
		}

		HashMap data = null;
		if ((authAccess != null) && (profileGroup != null)) {
			data = groups.oAuthHelper.doOAuthLoginData(groups, username, null, (String)(profileGroup.get("groupId")), (String)(authAccess.get("oAuthCallbackType")));
		}

		// Only the keys are logged; the values include the password
		Dbg.v("OAUTH", "Data : "+(data == null ? null : data.keySet()));

		// This save runs even when data is null.
		this.groups.oAuthHelper.saveLoginDataAndProfileGroupId(data, (String)(profileGroup.get("groupId")));

		this.groups.runOnUiThread(new OAuthProfileResultHandler(this,data,profileGroup,authAccess));
	}
}
