/*
 * Decides which profiles in the CMAUTH activity's profile group the logged-in user may use, then
 * acts on how many remain. Profiles are filtered by role when the user has roles and the group
 * type is AUTHGROUP or CMAUTH, and the app's userAppRoles is set to match. No match shows the auth
 * failure message. One match switches the app to that profile, records it as recent and starts
 * startup work on a background thread. Several open HomeViewProfileAvailableProfile with the
 * user's details.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class CmAuthProfileSelector implements java.lang.Runnable {
    final HomeViewCMAUTHSetupUniversityCredentials credentials;
    CmAuthProfileSelector(HomeViewCMAUTHSetupUniversityCredentials credentials){
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        HomeViewCMAUTHSetupUniversityCredentials activity = this.credentials;
        cmApp app = (cmApp)activity.getApplication();
        ArrayList profiles;
        // "profiles" may arrive as a list or as a map; for a map, only its values are used, in the
        // map's iteration order.
        if (activity.profileGroup.get("profiles") instanceof ArrayList) {
            profiles = (ArrayList)activity.profileGroup.get("profiles");
        } else {
            profiles = new ArrayList();
            profiles.addAll(((HashMap)activity.profileGroup.get("profiles")).values());
        }

        ArrayList matchingProfiles = new ArrayList();
        // Filtering happens only when roleNames is non-null and the type matches ignoring case;
        // otherwise every profile is kept and userAppRoles becomes empty. The "type" value is read
        // only when roleNames is set, and it must then be present or equalsIgnoreCase throws.
        if (activity.roleNames != null && (((String)activity.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String)activity.profileGroup.get("type")).equalsIgnoreCase("CMAUTH"))) {
            for (int i = 0; i < profiles.size(); i++) {
                HashMap profile = (HashMap)profiles.get(i);
                ArrayList profileRoles = new ArrayList();
                // matchingRoles may be a list of names or a single map with "roleName". Any other
                // value, or no key at all, leaves profileRoles empty, and the profile is then kept
                // for every user.
                if (profile.containsKey("matchingRoles")) {
                    if (profile.get("matchingRoles") instanceof ArrayList) {
                        profileRoles = (ArrayList)profile.get("matchingRoles");
                    } else {
                        profileRoles = new ArrayList();
                        Object roles = profile.get("matchingRoles");
                        if (roles instanceof HashMap) {
                            HashMap roleMap = (HashMap)roles;
                            profileRoles.add((String)roleMap.get("roleName"));
                        }
                    }
                }

                // Example: with roles ["staff"], profile A with ["student"], B with
                // ["staff","alumni"] and C with no roles, B matches on "staff" and C is kept for
                // having no roles. A is dropped, so two profiles remain and the chooser branch
                // runs.
                if (profileRoles.size() > 0) {
                    // Keep the profile when one of the user's roles is among its roles
                    boolean found = false;
                    for (String role : (ArrayList<String>) activity.roleNames) {
                        for (String profileRole : (ArrayList<String>) profileRoles) {
                            if (role.equals(profileRole)) {
                                matchingProfiles.add(profile);
                                found = true;
                                break;
                            }
                        }
                        // The outer break ends the search once the profile is added, so a profile
                        // sharing several roles with the user is still added only once.
                        if (found) {
                            break;
                        }
                    }
                } else {
                    matchingProfiles.add(profile);
                }
            }
            app.userAppRoles = new ArrayList(activity.roleNames);
        } else {
            matchingProfiles = new ArrayList(profiles);
            app.userAppRoles = new ArrayList();
        }

        if (matchingProfiles.size() < 1) {
            // Dismiss failures are ignored, and the field is cleared only when dismiss returns
            // normally.
            if (activity.progressDialog != null) {
                try {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                } catch (Exception e) {
                }
            }

            (new AlertDialog.Builder(activity)).setMessage((CharSequence)activity.authInfo.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show();
        } else if (matchingProfiles.size() == 1) {
            activity.progressDialog = ProgressDialog.show(activity, DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(activity.getString(R.string.lp_loading)), true);
            HashMap selected = (HashMap)matchingProfiles.get(0);
            // The previous profile id is saved here so ProfileSwitchRunnable mode 0 can switch
            // back to it.
            activity.pendingValue = app.profileId;
            app.profileId = (String)selected.get("profileId");
            RecentProfile recentProfile = new RecentProfile();
            recentProfile.setProfileID(app.profileId);
            recentProfile.setDate(System.currentTimeMillis());
            recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
            app.getRecentManager().insertRecentProfile(recentProfile);
            app.hasUsedLDAPProfile = true;
            app.switchLanguagePack();
            app.availableFeeds = null;
            app.availableFeedsLUD = 0L;
            app.startupData = app.dh.getStartupData(app.profileId);
            app.personId = (String)activity.userDetails.get("personId");
            // The app state is refreshed and saved only when profileDoneStartup already holds this
            // profile id.
            if (app.profileDoneStartup != null && app.profileDoneStartup.containsKey(app.profileId)) {
                app.refreshState();
                app.saveState();
            }

            UiDispatchRunnable dispatchTask = new UiDispatchRunnable(this,1);
            (new Thread((ThreadGroup) null, (Runnable)dispatchTask, "setupStartupBackground")).start();
        } else {
            // The activity is registered in app.tbd under "UNIAUTHSETUP" before the chooser opens;
            // ProfileSwitchRunnable stores it under the same key.
            app.tbd.put("UNIAUTHSETUP", activity);
            if (activity.progressDialog != null) {
                try {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                } catch (Exception e) {
                }
            }
            Intent intent = new Intent(activity, HomeViewProfileAvailableProfile.class);
            intent.putExtra("profileGroupIndex", app.profileGroups.indexOf(activity.profileGroup));
            intent.putExtra("email", (String)activity.userDetails.get("mail"));
            intent.putExtra("firstname", (String)activity.userDetails.get("first_name"));
            intent.putExtra("lastname", (String)activity.userDetails.get("last_name"));
            intent.putExtra("password", (String)activity.userDetails.get("randompassword"));
            // The roles-load flag is stored as a string; Boolean.valueOf gives true only for
            // "true" ignoring case, so null or any other text becomes false.
            intent.putExtra("rolesLoadFailed", Boolean.valueOf((String)activity.userDetails.get("rolesLoadFailed")));
            intent.putExtra("personId", (String)activity.userDetails.get("personId"));
            // The token is passed on only when the app holds a non-empty one for this
            // ldapServiceAccess key.
            if (app.getCMAUTHToken((String)activity.authInfo.get("ldapServiceAccess")) != null) {
                String token = (String)app.getCMAUTHToken((String)activity.authInfo.get("ldapServiceAccess")).get("token");
                if (token != null && !token.equals("")) {
                    intent.putExtra("cmAuthToken", token);
                }
            }

            // This lets the chooser tell a null role list apart from an empty one, which the
            // filter above also treats differently.
            if (activity.roleNames == null) {
                intent.putExtra("nullMatchingRoles", true);
            }

            activity.startActivity(intent);
        }

    }
}
