/*
 * Picks the profile that a university-credentials login should use, then applies it. For AUTHGROUP
 * groups the profiles are filtered by role; the user's roles are copied to the app and
 * loginInProgress is cleared. No match shows an error. One match switches profileId, records it as
 * recent and shows its splash, then runs SetupTask when online or switches back at once when
 * offline. Several matches open HomeViewProfileAvailableProfile.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class SetupProfileSelector implements java.lang.Runnable {
    final HomeViewSetupUniversityCredentials credentials;
    SetupProfileSelector(HomeViewSetupUniversityCredentials credentials){
        this.credentials = credentials;
    }
    /**
     * Returns the app to the given profile id and reloads its startup data and language pack. It
     * warns when offline and dismisses any progress dialog. The offline branch of run and a failed
     * SetupTask both call it with the previous profile id.
     */
    final void switchToProfile(cmApp app, String profileId) {
        app.recentManager.deleteRecentProfileAndMenuItem(app.profileId);
        app.profileId = profileId;
        app.startupData = app.dh.getStartupData(profileId);
        app.switchLanguagePack();
        HomeViewSetupUniversityCredentials activity = this.credentials;
        // The offline branch of run only calls this when no network was found, so the warning is
        // expected to appear there.
        if (!NetworkHelper.isNetworkConnected(activity)) {
            activity.runOnUiThread(new NotConnectedDialog(this));
        }

        if (activity.progressDialog != null) {
            try {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void run() {
        HomeViewSetupUniversityCredentials activity = this.credentials;
        cmApp app = (cmApp)activity.getApplication();
        ArrayList profiles;
        // "profiles" is either a list or a map whose values are taken.
        if (activity.profileGroup.get("profiles") instanceof ArrayList) {
            profiles = (ArrayList)activity.profileGroup.get("profiles");
        } else {
            profiles = new ArrayList();
            profiles.addAll(((HashMap)activity.profileGroup.get("profiles")).values());
        }

        ArrayList matchingProfiles = new ArrayList();
        // Only AUTHGROUP groups are filtered here. roleNames is iterated and copied without a null
        // check, so it must be set before this runs.
        if (((String)activity.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP")) {
            for (int i = 0; i < profiles.size(); i++) {
                HashMap profile = (HashMap)profiles.get(i);
                ArrayList profileRoles = new ArrayList();
                if (profile.containsKey("matchingRoles")) {
                    if (profile.get("matchingRoles") instanceof ArrayList) {
                        profileRoles = (ArrayList)profile.get("matchingRoles");
                    } else {
                        profileRoles = new ArrayList();
                        Object roles = profile.get("matchingRoles");
                        if (roles instanceof HashMap) {
                            HashMap roleMap = (HashMap)roles;
                            // A single-map matchingRoles contributes only its "roleName". Other
                            // value types leave the list empty, and a profile with no roles is
                            // kept for every user.
                            profileRoles.add((String)roleMap.get("roleName"));
                        }
                    }
                }

                // Example: with roles ["student"] and profiles whose roles are ["student"],
                // ["staff"] and none, the first and third are kept. That gives two matches and
                // opens the chooser screen.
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
                        if (found) {
                            break;
                        }
                    }
                } else {
                    matchingProfiles.add(profile);
                }
            }
        } else {
            matchingProfiles = new ArrayList(profiles);
        }

        app.userAppRoles = new ArrayList(activity.roleNames);
        // The flag is reset before branching, so it is cleared whether the login ends in an error,
        // a switch or the chooser.
        activity.loginInProgress = false;
        if (matchingProfiles.size() < 1) {
            if (activity.progressDialog != null) {
                try {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                } catch (Exception e) {
                }
            }

            // When showError is set, errorMessage is shown only if showError equals "Y" ignoring
            // case; any other value shows nothing. When showError is null, authFailureMessage is
            // shown instead.
            if (activity.showError != null) {
                if (activity.showError.equalsIgnoreCase("Y")) {
                    (new AlertDialog.Builder(activity)).setMessage(activity.errorMessage).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show();
                }
            } else {
                (new AlertDialog.Builder(activity)).setMessage((CharSequence)activity.authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show();
            }
        } else if (matchingProfiles.size() == 1) {

            app.hasUsedLDAPProfile = true;
            // This is the profile active before this login, handed to SetupTask and
            // switchToProfile as the one to fall back to.
            String previousProfileId = app.profileId;
            app.profileId = (String)((HashMap)matchingProfiles.get(0)).get("profileId");
            RecentProfile recentProfile = new RecentProfile();
            recentProfile.setProfileID(app.profileId);
            recentProfile.setDate(System.currentTimeMillis());
            recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
            app.getRecentManager().insertRecentProfile(recentProfile);
            cmApp currentApp = (cmApp)this.credentials.getApplication();
            String splashUrl = currentApp.getSplashURLByProfileID(currentApp.profileId);
            // The splash is loaded only for a non-null, non-empty URL, and the view is tagged with
            // that URL before loading.
            if (splashUrl != null && !splashUrl.equals("")) {
                ImageLoader loader = new ImageLoader(this.credentials,320);
                ImageView splashView = (ImageView)this.credentials.findViewById(R.id.splash);
                splashView.setTag(splashUrl);
                loader.DisplayImage(splashUrl, this.credentials, splashView);
                splashView.requestLayout();
            }

            app.startupData = app.dh.getStartupData(app.profileId);
            app.switchLanguagePack();
            // The cached feed list is dropped and its timestamp reset to 0 for the new profile.
            app.availableFeeds = null;
            app.availableFeedsLUD = 0L;

            // When online, SetupTask runs the setup and falls back on failure; when offline, the
            // app returns to the previous profile at once.
            if (NetworkHelper.isNetworkConnected(this.credentials)) {
                (new SetupTask(this, app, previousProfileId)).execute(new Void[0]);
            } else {
                this.switchToProfile(app, previousProfileId);
            }
        } else {
            if (activity.progressDialog != null) {
                try {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                } catch (Exception e) {
                }
            }

            Intent intent = new Intent(activity, HomeViewProfileAvailableProfile.class);
            // indexOf gives -1 if this group is not in app.profileGroups.
            intent.putExtra("profileGroupIndex", app.profileGroups.indexOf(activity.profileGroup));
            intent.putExtra("email", (String)activity.userAttributes.get("mail"));
            intent.putExtra("firstname", (String)activity.userAttributes.get("first_name"));
            intent.putExtra("lastname", (String)activity.userAttributes.get("last_name"));
            intent.putExtra("password", (String)activity.userAttributes.get("randompassword"));
            intent.putExtra("rolesLoadFailed", Boolean.valueOf((String)activity.userAttributes.get("rolesLoadFailed")));
            activity.startActivity(intent);
        }
    }
}
