/*
 * After a university credential login, picks which profiles in the screen's profile group the user
 * may use and routes from there. In an "AUTHGROUP" group, a profile is kept if it names no
 * matching roles or shares a role with the user's roleNames; in other groups every profile is
 * kept. With none kept, an alert shows the failure message. With one, it is recorded as a recent
 * profile and startup data is reloaded before background setup. With several, AvailableProfile
 * opens. When FragmentHolder reports it is not authorising on startup, both the one and the many
 * cases go straight to background setup.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;
import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class UniversityLoginReturnRunnable implements Runnable {
    final SetupUniversityCredentials credentials;

    UniversityLoginReturnRunnable(SetupUniversityCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        try {
            final cmApp app = (cmApp) this.credentials.getApplication();
            final ArrayList selectedProfiles = new ArrayList();
            ArrayList profiles = new ArrayList();
            // A map of profiles is turned into a list of its values, in HashMap iteration order.
            // Any other type leaves the list empty, which ends in the failure alert.
            if (this.credentials.profileGroup.get("profiles") instanceof HashMap) {
                profiles = new ArrayList();
                profiles.addAll(((HashMap) this.credentials.profileGroup.get("profiles")).values());
            } else if (this.credentials.profileGroup.get("profiles") instanceof ArrayList) {
                profiles = (ArrayList) this.credentials.profileGroup.get("profiles");
            }
            // A missing "type" throws here, and the catch at the end logs the exception.
            if (((String) this.credentials.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP")) {
                for (int i = 0; i < profiles.size(); ++i) {
                    final HashMap profileMap = (HashMap) profiles.get(i);
                    ArrayList matchRoles = new ArrayList();
                    // matchingRoles may be a list of names, or a single map whose "roleName" is
                    // used. Any other form gives an empty list, which makes the profile available
                    // to every user.
                    if (profileMap.containsKey("matchingRoles")) {
                        if (profileMap.get("matchingRoles") instanceof ArrayList) {
                            matchRoles = (ArrayList) profileMap.get("matchingRoles");
                        } else {
                            matchRoles = new ArrayList();
                            if (profileMap.get("matchingRoles") instanceof HashMap) {
                                matchRoles.add((String) ((HashMap) profileMap.get("matchingRoles")).get("roleName"));
                            }
                        }
                    }
                    if (matchRoles.size() > 0) {
                        // The flag stops the outer loop once a role matches, so a profile is added
                        // only once. Example: user roles [staff, student] and matchingRoles
                        // [student]: staff finds no match; student matches, the profile is added,
                        // and the loop stops.
                        boolean stopProcessing = false;
                        for (final Object roleEntry : this.credentials.roleNames) {
                            final String userRoleName = (String) roleEntry;
                            if (stopProcessing) {
                                break;
                            }
                            for (final String roleName : (ArrayList<String>) matchRoles) {
                                if (userRoleName.equals(roleName)) {
                                    selectedProfiles.add(profileMap);
                                    stopProcessing = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // A profile with no role restriction is selected for every user.
                        selectedProfiles.add(profileMap);
                    }
                }
            } else {
                selectedProfiles.addAll(profiles);
            }
            // The user's roles are copied to the application whatever the outcome below.
            app.userAppRoles = new ArrayList(this.credentials.roleNames);
            if (selectedProfiles.size() < 1) {
                if (this.credentials.progressDialog != null) {
                    try {
                        this.credentials.progressDialog.dismiss();
                        this.credentials.progressDialog = null;
                    } catch (final Exception ex) {
                    }
                }
                // The message comes from the screen's authAccess map. The method then returns,
                // leaving application profile state unchanged.
                new AlertDialog.Builder(this.credentials).setMessage((CharSequence) this.credentials.authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(this.credentials.getString(R.string.lp_OK)), null).show();
                return;
            }
            if (selectedProfiles.size() == 1) {
                // On this path profileId and the recent list are not updated; setup runs at once.
                if (FragmentHolder.isNotAuthorisingOnStartUp()) {
                    new Thread(null, new UniversityStartupRunnable(this, 0), "setupStartupBackground").start();
                    return;
                }
                // The one remaining profile becomes the current profile before the recent entry is
                // built from it.
                app.profileId = (String) ((HashMap) selectedProfiles.get(0)).get("profileId");
                final RecentProfile recentProf = new RecentProfile();
                recentProf.setProfileID(app.profileId);
                // The recent entry is stamped with the current time in milliseconds.
                recentProf.setDate(System.currentTimeMillis());
                recentProf.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                app.getRecentManager().insertRecentProfile(recentProf);
                app.hasUsedLDAPProfile = true;
                app.switchLanguagePack();
                // Feed state is cleared (availableFeedsLUD set to 0) so that no feed list from an
                // earlier profile remains.
                app.availableFeeds = null;
                app.availableFeedsLUD = 0L;
                // Startup data is reloaded for the newly set profileId before setup starts on the
                // background thread.
                app.startupData = app.dh.getStartupData(app.profileId);
                new Thread(null, new UniversityStartupRunnable(this, 1), "setupStartupBackground").start();
            } else {
                if (FragmentHolder.isNotAuthorisingOnStartUp()) {
                    new Thread(null, new UniversityStartupRunnable(this, 2), "setupStartupBackground").start();
                    return;
                }
                // The screen is stored under "UNIAUTHSETUP" before AvailableProfile starts.
                app.tbd.put("UNIAUTHSETUP", this.credentials);
                if (this.credentials.progressDialog != null) {
                    try {
                        this.credentials.progressDialog.dismiss();
                        this.credentials.progressDialog = null;
                    } catch (final Exception ex2) {
                    }
                }
                final Intent profileIntent = new Intent(this.credentials, AvailableProfile.class);
                // indexOf gives -1 if this group is no longer in profileGroups.
                profileIntent.putExtra("profileGroupIndex", app.profileGroups.indexOf(this.credentials.profileGroup));
                profileIntent.putExtra("email", (String) this.credentials.userAttributes.get("mail"));
                profileIntent.putExtra("firstname", (String) this.credentials.userAttributes.get("first_name"));
                profileIntent.putExtra("lastname", (String) this.credentials.userAttributes.get("last_name"));
                profileIntent.putExtra("password", (String) this.credentials.userAttributes.get("randompassword"));
                // Boolean.valueOf gives true only for "true" in any case; a missing attribute
                // gives false.
                profileIntent.putExtra("rolesLoadFailed", Boolean.valueOf((String) this.credentials.userAttributes.get("rolesLoadFailed")));
                this.credentials.startActivity(profileIntent);
            }
        } catch (Exception e) {
            // Any failure above, such as a bad cast or a missing key, is logged here, and the
            // method ends without routing anywhere.
            BundleHelper.logException(e, new StringBuilder(""), "SetupUniversityCredentials : loginReturnRunStartup ", e);
        }
    }
}
