/*
 * Decides where SSO login goes once the user's role names are known. It filters the chosen profile
 * group's profiles: an AUTHGROUP keeps each profile whose matchingRoles share a name with
 * controller.roleNames or that lists no roles, and any other type keeps every profile. No match
 * shows the group's failure message, one match starts setup and startup on a background thread,
 * and several matches open AvailableProfile with the user's attributes. Any exception is logged
 * and not rethrown.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import helpers.BundleHelper;

final class LoginReturnRunnable2 implements Runnable {

	final SetupCredentialsSSOViewController controller;

	LoginReturnRunnable2(SetupCredentialsSSOViewController controller) {
		this.controller = controller;
	}

	public void run() {
		SetupCredentialsSSOViewController controller = this.controller;
		try {
			cmApp application = (cmApp) controller.getApplication();
			ArrayList<HashMap<String, Object>> matchingRoles = null;
			ArrayList<HashMap<String, Object>> profiles = (ArrayList) controller.profileGroup.get("profiles");
			matchingRoles = new ArrayList<HashMap<String, Object>>();
			// The type is compared case-insensitively. A missing type key throws, and the catch at
			// the end logs it.
			if (((String) controller.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") == true) {

				int i = 0;
				HashMap<String, Object> currentProfile = new HashMap();
				for (i = 0; i < profiles.size(); i++) {
					currentProfile = profiles.get(i);

					ArrayList<String> matchingRolesForProfile = new ArrayList();
					// matchingRoles may be a list of role names or a single map with roleName. Any
					// other shape leaves the list empty, so the profile is kept as if it had no
					// roles.
					if (currentProfile.containsKey("matchingRoles") == true) {
						if ((currentProfile.get("matchingRoles") instanceof ArrayList) == true) {
							matchingRolesForProfile = (ArrayList) currentProfile.get("matchingRoles");
						} else {
							matchingRolesForProfile = new ArrayList<String>();
							if ((currentProfile.get("matchingRoles") instanceof HashMap) == true) {

								matchingRolesForProfile.add(
										(String) ((HashMap) currentProfile.get("matchingRoles")).get("roleName"));
							}
						}
					}
					// Example: roleNames [staff, student] against matchingRoles [student] adds the
					// profile once. The flag then breaks the outer loop, so a second shared role
					// cannot add it again.
					if (matchingRolesForProfile.size() > 0) {
						boolean addProfile = false;
						Iterator<String> it = controller.roleNames.iterator();
						while (it.hasNext()) {
							String role = it.next();

							for (String matchingRole : matchingRolesForProfile) {

								if (role.equals(matchingRole) == true) {

									matchingRoles.add(currentProfile);
									addProfile = true;
									break;
								}
							}
							if (addProfile == true) {

								break;
							}
						}
					} else {
						// A profile listing no roles is kept for every user.
						matchingRoles.add(currentProfile);
					}
				}
			} else {
				// For non-AUTHGROUP types all profiles are kept, as a new list.
				matchingRoles = new ArrayList<HashMap<String, Object>>(profiles);
			}

			// The role names are copied onto the application whatever the match count.
			application.userAppRoles = new ArrayList<String>(controller.roleNames);
			if (matchingRoles.size() < 1) {
				if (controller.progressDialog != null) {
					try {
						controller.progressDialog.dismiss();
						controller.progressDialog = null;
					} catch (Exception exception0) {
						Dbg.e(
								"SetupCredentialsSSOViewController : m_ProgressDialog.dismiss line 421",
								"" + exception0.getMessage(), exception0);
					}
				}
				new AlertDialog.Builder(controller)
						.setMessage((CharSequence) controller.authAccess.get("authFailureMessage"))
						.setPositiveButton(DataHelper.getDatabaseString(controller.getString(R.string.lp_OK)), null)
						.show();
			} else if (matchingRoles.size() == 1) {
				// Both branches start doSetupAndStartup on a new thread. Only the else branch
				// first records the single profile as current and recent, switches the language
				// pack, and resets the feed state.
				if (FragmentHolder.isNotAuthorisingOnStartUp() == true) {
					Runnable startupRunnable = new StartupRunnable(this, 0);
					new Thread(null, startupRunnable, "setupStartupBackground").start();
				} else {
					application.profileId = (String) ((HashMap) matchingRoles.get(0)).get("profileId");
					RecentProfile recentProfile = new RecentProfile();

					recentProfile.setProfileID(application.profileId);
					recentProfile.setDate(System.currentTimeMillis());
					recentProfile.setDesc(application.getProfileDescriptionByProfileID(application.profileId));
					application.getRecentManager().insertRecentProfile(recentProfile);
					application.hasUsedLDAPProfile = true;

					application.switchLanguagePack();
					application.availableFeeds = null;
					application.availableFeedsLUD = 0;
					// Startup data is loaded for the new profile id before the background thread
					// is started.
					application.startupData = application.dh.getStartupData(application.profileId);
					Runnable startupRunnable = new StartupRunnable(this, 1);
					new Thread(null, startupRunnable, "setupStartupBackground").start();
				}
			} else {
				// The controller is saved under UNIAUTHSETUP in the application's tbd map before
				// the profile picker opens.
				application.tbd.put("UNIAUTHSETUP", controller);

				if (controller.progressDialog != null) {
					try {
						controller.progressDialog.dismiss();
						controller.progressDialog = null;
					} catch (Exception exception0) {
						Dbg.e(
								"SetupCredentialsSSOViewController : loginReturnRunStartup m_ProgressDialog.dismis",
								"" + exception0.getMessage(), exception0);
					}
				}
				Intent intent = new Intent(controller, AvailableProfile.class);
				// The group is passed as its position in application.profileGroups; indexOf gives
				// -1 if it is not there.
				intent.putExtra("profileGroupIndex", application.profileGroups.indexOf(controller.profileGroup));
				intent.putExtra("email", (String) controller.attributes.get("mail"));
				intent.putExtra("firstname", (String) controller.attributes.get("first_name"));
				intent.putExtra("lastname", (String) controller.attributes.get("last_name"));
				intent.putExtra("password", (String) controller.attributes.get("randompassword"));
				// Boolean.valueOf gives true only for the text true in any case; null or other
				// text gives false.
				intent.putExtra("rolesLoadFailed",
						Boolean.valueOf((String) controller.attributes.get("rolesLoadFailed")));
				controller.startActivity(intent);

			}
		} catch (Exception exception) {
			StringBuilder localStringBuilder = new StringBuilder("");
			String s = "SetupCredentialsSSOViewController : loginReturnRunStartup ";
			BundleHelper.logException(exception,localStringBuilder,s,exception);
		}
	}
}
