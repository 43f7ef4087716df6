/*
 * Chooses the profile an SSO-authenticated user lands on, from the profile group attached to the
 * SSO credentials screen. It collects the group's profiles, filters them by the user's roles when
 * the group type is AUTHGROUP, and copies those roles onto the app. With no match, it shows the
 * auth failure message. With exactly one match, it switches the app to that profile, records it as
 * recent and continues startup on a background thread. With several matches, it opens the profile
 * chooser and passes the user's details as extras.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.activity.profile.AvailableProfile;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class ProfileSelectionTask implements Runnable {
   final HomeViewSSOSetupUniversityCredentials credentials;

   ProfileSelectionTask(HomeViewSSOSetupUniversityCredentials credentials) {
      this.credentials = credentials;
   }

   public final void run() {
      HomeViewSSOSetupUniversityCredentials activity = this.credentials;
      cmApp app = (cmApp)activity.getApplication();
      ArrayList profiles;
      // The profiles entry may be a list or a map. For a map only its values are used, in the
      // map's iteration order.
      if(activity.profileGroup.get("profiles") instanceof ArrayList) {
         profiles = (ArrayList)activity.profileGroup.get("profiles");
      } else {
         profiles = new ArrayList();
         profiles.addAll(((HashMap)activity.profileGroup.get("profiles")).values());
      }

      ArrayList matchingProfiles = new ArrayList();
      // The type check ignores case. A missing type entry makes equalsIgnoreCase throw a
      // NullPointerException.
      if(((String)activity.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP")) {
         for(int i = 0; i < profiles.size(); i++) {
            HashMap profile = (HashMap)profiles.get(i);
            ArrayList profileRoles = new ArrayList();
            // matchingRoles may be a list of role names or a single map whose roleName is taken.
            // If it is absent or of any other type, the list stays empty.
            if(profile.containsKey("matchingRoles")) {
               if(profile.get("matchingRoles") instanceof ArrayList) {
                  profileRoles = (ArrayList)profile.get("matchingRoles");
               } else {
                  profileRoles = new ArrayList();
                  if(profile.get("matchingRoles") instanceof HashMap) {
                     profileRoles.add((String)((HashMap)profile.get("matchingRoles")).get("roleName"));
                  }
               }
            }

            // A profile with no listed roles is offered to everyone. Example: user roles [staff]
            // and profile roles [student, staff] match on staff, so the profile is added.
            if(profileRoles.size() > 0) {
               // a profile is available once any of the user's roles matches one of its roles
               boolean matched = false;
               for(String userRole : (ArrayList<String>)activity.roles) {
                  for(String profileRole : (ArrayList<String>)profileRoles) {
                     if(userRole.equals(profileRole)) {
                        matchingProfiles.add(profile);
                        matched = true;
                        break;
                     }
                  }
                  // Breaking the outer loop as well means a profile is added at most once, even
                  // when several user roles match it.
                  if(matched) {
                     break;
                  }
               }
            } else {
               matchingProfiles.add(profile);
            }
         }
      } else {
         // Groups of any other type offer every profile, with no role filtering.
         matchingProfiles = new ArrayList(profiles);
      }

      // The roles are copied before the branches, so all three outcomes leave them on the app.
      app.userAppRoles = new ArrayList<>(activity.roles);
      if(matchingProfiles.size() < 1) {
         if(activity.progressDialog != null) {
            try {
               activity.progressDialog.dismiss();
               activity.progressDialog = null;
            } catch (Exception e) {
            }
         }

         (new AlertDialog.Builder(activity))
            .setMessage((CharSequence)activity.authAccess.get("authFailureMessage"))
            .setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null)
            .show();
      } else if(matchingProfiles.size() == 1) {
         HashMap profile = (HashMap)matchingProfiles.get(0);
         // The old profile id is kept in errorMessage so that CredentialsCallbackTask kind 2 can
         // switch back to it.
         activity.errorMessage = app.profileId;
         app.profileId = (String)profile.get("profileId");
         RecentProfile recentProfile = new RecentProfile();
         recentProfile.setProfileID(app.profileId);
         recentProfile.setDate(System.currentTimeMillis());
         recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
         app.getRecentManager().insertRecentProfile(recentProfile);
         app.hasUsedLDAPProfile = true;
         app.switchLanguagePack();
         // The cached feeds and their last-update time are reset before the new profile's startup
         // data loads.
         app.availableFeeds = null;
         app.availableFeedsLUD = 0L;
         app.startupData = app.dh.getStartupData(app.profileId);
         // The next step is kind 6 of UiDispatchRunnable, run on a thread named
         // setupStartupBackground.
         UiDispatchRunnable startupTask = new UiDispatchRunnable(this, 6);
         (new Thread(null, startupTask, "setupStartupBackground")).start();
      } else {
         app.tbd.put("UNIAUTHSETUP", activity);
         if(activity.progressDialog != null) {
            try {
               activity.progressDialog.dismiss();
               activity.progressDialog = null;
            } catch (Exception e) {
            }
         }

         Intent intent = new Intent(activity, AvailableProfile.class);
         // indexOf returns -1 if the screen's group is not in app.profileGroups.
         intent.putExtra("profileGroupIndex", app.profileGroups.indexOf(activity.profileGroup));
         intent.putExtra("email", (String)activity.userAttributes.get("mail"));
         intent.putExtra("firstname", (String)activity.userAttributes.get("first_name"));
         intent.putExtra("lastname", (String)activity.userAttributes.get("last_name"));
         intent.putExtra("password", (String)activity.userAttributes.get("randompassword"));
         // Boolean.valueOf is true only for the text "true" in any case. A null or any other value
         // gives false.
         intent.putExtra("rolesLoadFailed", Boolean.valueOf((String)activity.userAttributes.get("rolesLoadFailed")));
         activity.startActivity(intent);
      }
   }
}
