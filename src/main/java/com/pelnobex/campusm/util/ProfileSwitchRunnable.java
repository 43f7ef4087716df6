/*
 * Result handler for a profile lookup, built from an AuthTaskRunnable whose owner is a
 * SwitchProfileHelper and whose app is a cmApp. A null personDetails only closes the progress
 * dialog. Otherwise it copies the "profiles" list and branches on its size: none shows the auth
 * failure message, exactly one is applied to the app and recorded as a recent profile before
 * setup, and several open the AvailableProfile chooser with the person's details. For the
 * single-profile case the previous profile, person and password are captured first so they can be
 * handed to SetupTask or restoreProfile.
 */
package com.pelnobex.campusm.util;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.activity.profile.AvailableProfile;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles the profile lookup result: reports a failure, switches to the only profile
 * or prompts for which profile to use
 */
final class ProfileSwitchRunnable implements Runnable {
    /**
     * Its owner must be a SwitchProfileHelper and its app a cmApp, because run casts both.
     */
    final AuthTaskRunnable helper;
    final HashMap personDetails;
    final HashMap responseData;
    final HashMap messages;

    ProfileSwitchRunnable(AuthTaskRunnable helper, HashMap personDetails, HashMap responseData, HashMap messages) {
        this.helper = helper;
        this.personDetails = personDetails;
        this.responseData = responseData;
        this.messages = messages;
    }

    @Override
    public void run() {
        final AuthTaskRunnable owner = this.helper;
        final HashMap personDetails = this.personDetails;

        if (personDetails == null) {
            // dismiss any progress dialog
            if (((SwitchProfileHelper) owner.owner).progressDialog != null) {
                try {
                    ((SwitchProfileHelper) owner.owner).progressDialog.dismiss();
                    SwitchProfileHelper.clearProgressDialog((SwitchProfileHelper) owner.owner);
                } catch (Exception e) {
                    // catch quietly
                }
            }
        } else {
            final HashMap responseData = this.responseData;

            // "profiles" must be present: a missing key gives null, and the ArrayList copy below
            // then throws NullPointerException.
            ArrayList<HashMap<String, String>> profileArray = (ArrayList<HashMap<String, String>>) responseData.get("profiles");
            // Shallow copy: the profile maps inside are still shared with responseData.
            ArrayList<HashMap<String, String>> profileArrayList = new ArrayList<HashMap<String, String>>(profileArray);
            // if we have a logon failure, display a message,

            if (profileArrayList.size() < 1) {
                // dismiss any progress dialog
                if (((SwitchProfileHelper) owner.owner).progressDialog != null) {
                    try {
                        ((SwitchProfileHelper) owner.owner).progressDialog.dismiss();
                        SwitchProfileHelper.clearProgressDialog((SwitchProfileHelper) owner.owner);
                    } catch (Exception e) {
                        // catch quietly
                    }
                }

                // The failure dialog is attached to baseActivity, and messages must map
                // authFailureMessage to a CharSequence.
                new AlertDialog.Builder(((SwitchProfileHelper) this.helper.owner).baseActivity)
                        .setMessage((CharSequence) this.messages.get("authFailureMessage"))
                        .setPositiveButton(DataHelper.getDatabaseString(((SwitchProfileHelper) this.helper.owner).baseActivity.getString(R.string.lp_OK)), null)
                        .show();
            } else if (profileArrayList.size() == 1) {
                // if there is only one profile, just accept it without prompting
                // and store the id in recents

                final cmApp app = (cmApp) this.helper.app;

                // Captured before any app field is overwritten, so the old values can be passed on
                // below.
                final String previousProfileId = app.profileId;
                final String previousPersonId = app.personId;
                final String previousPassword = app.password;

                HashMap<String, String> profile = profileArrayList.get(0);

                // With exactly one entry, index 0 is that profile.
                app.profileId = profile.get("profileId");

                RecentProfile recentProfile = new RecentProfile();
                recentProfile.setProfileID(app.profileId);
                recentProfile.setDate(System.currentTimeMillis());
                // Looked up after profileId is set, so the description is for the new profile.
                recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));

                app.getRecentManager().insertRecentProfile(recentProfile);

                app.hasUsedOAuthProfile = true;

                // Runs after profileId has been replaced.
                app.switchLanguagePack();
                // Feed list and its last-updated time are reset together.
                app.availableFeeds = null;
                app.availableFeedsLUD = 0;

                app.personId = (String) personDetails.get("personId");
                app.password = (String) personDetails.get("password");
                // Startup data is fetched for the new profile id, after personId and password have
                // been set.
                app.startupData = app.dh.getStartupData(app.profileId);

                SwitchProfileHelper.logChangeProfileHit((SwitchProfileHelper) this.helper.owner);

                // Online, SetupTask gets this runnable plus the saved values; offline,
                // restoreProfile gets the saved values instead.
                if (NetworkHelper.isNetworkConnected(((SwitchProfileHelper) this.helper.owner).currentActivity)) {
                    new SetupTask(this, previousProfileId, previousPersonId, previousPassword).execute();
                } else {
                    SwitchProfileHelper.restoreProfile(((SwitchProfileHelper) owner.owner), (cmApp) owner.app, previousProfileId, previousPersonId, previousPassword);
                }
            } else {
                // need to prompt for which id to use

                // dismiss any progress dialog
                if (((SwitchProfileHelper) owner.owner).progressDialog != null) {
                    try {
                        ((SwitchProfileHelper) owner.owner).progressDialog.dismiss();
                        SwitchProfileHelper.clearProgressDialog((SwitchProfileHelper) owner.owner);
                    } catch (Exception e) {
                        // catch quietly
                    }
                }

                // The chooser intent is built from currentActivity but started from baseActivity.
                final Intent intent = new Intent(((SwitchProfileHelper) owner.owner).currentActivity, AvailableProfile.class);
                // The app's profileId is not changed in this branch; the chooser receives the
                // group index and person details instead.
                intent.putExtra("profileGroupIndex", ((SwitchProfileHelper) owner.owner).profileGroupIndex);
                // The person's "emailAddress" value is passed under the "email" extra key.
                intent.putExtra("email", (String) personDetails.get("emailAddress"));
                intent.putExtra("firstname", (String) personDetails.get("firstName"));
                intent.putExtra("lastname", (String) personDetails.get("surname"));
                intent.putExtra("password", (String) personDetails.get("password"));
                intent.putExtra("personId", (String) personDetails.get("personId"));
                ((cmApp) owner.app).oaHelper = ((SwitchProfileHelper) owner.owner).oAuthHelper;

                ((SwitchProfileHelper) owner.owner).baseActivity.startActivity(intent);
            }
        }
    }
}
