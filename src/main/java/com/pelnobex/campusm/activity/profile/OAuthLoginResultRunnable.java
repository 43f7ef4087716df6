/*
 * Handles, on the UI thread, the result of the OAuth login that OAuthLoginRunnable fetched. A null
 * result only closes the progress dialog. An empty profile list closes it and shows the group's
 * failure message. Exactly one profile resets application state and starts SetupDispatchTask
 * action 5 on a background thread. Several profiles send the user's details to AvailableProfile so
 * the user can choose. The dialog belongs to the screen reached through owner.profile.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class OAuthLoginResultRunnable implements Runnable {
    /**
     * The worker that produced this result; its profile and app fields give access to the screen
     * and the shared application state.
     */
    final OAuthLoginRunnable owner;
    final HashMap loginData;
    final HashMap profileGroup;
    final HashMap authAccess;

    OAuthLoginResultRunnable(OAuthLoginRunnable owner, HashMap loginData, HashMap profileGroup, HashMap authAccess) {
        this.owner = owner;
        this.loginData = loginData;
        this.profileGroup = profileGroup;
        this.authAccess = authAccess;
    }

    @Override
    public final void run() {
        // A null result means no login was made or nothing came back; no message is shown on this
        // path.
        if (this.loginData == null) {
            if (this.owner.profile.progressDialog != null) {
                try {
                    this.owner.profile.progressDialog.dismiss();
                    this.owner.profile.progressDialog = null;
                } catch (final Exception ex) {
                }
            }
            return;
        }
        final ArrayList profiles = (ArrayList) this.profileGroup.get("profiles");
        // A null "profiles" entry makes this copy throw, so the group must carry a list.
        ArrayList<HashMap> selectedProfiles = new ArrayList<HashMap>(profiles);
        if (selectedProfiles.size() < 1) {
            if (this.owner.profile.progressDialog != null) {
                try {
                    this.owner.profile.progressDialog.dismiss();
                    this.owner.profile.progressDialog = null;
                } catch (final Exception ex) {
                }
            }
            new AlertDialog.Builder(this.owner.profile).setMessage((CharSequence) this.authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(this.owner.profile.getString(R.string.lp_OK)), null).show();
            return;
        }
        if (selectedProfiles.size() == 1) {
            // Feed state is cleared (availableFeedsLUD set to 0) so that no feed list from an
            // earlier profile remains.
            this.owner.app.hasUsedOAuthProfile = true;
            this.owner.app.switchLanguagePack();
            this.owner.app.availableFeeds = null;
            this.owner.app.availableFeedsLUD = 0L;
            this.owner.app.personId = (String) this.loginData.get("personId");
            // Startup data is read for app.profileId, which this method does not set; it must
            // already hold the profile to use.
            this.owner.app.startupData = this.owner.app.dh.getStartupData(this.owner.app.profileId);
            // Setup runs off the UI thread, and the progress dialog is left open for it.
            new Thread(null, new SetupDispatchTask(this, 5), "setupStartupBackground").start();
        } else {
            // The screen is stored under "HomeViewProfile" before AvailableProfile starts.
            this.owner.app.tbd.put("HomeViewProfile", this.owner.profile);
            if (this.owner.profile.progressDialog != null) {
                try {
                    this.owner.profile.progressDialog.dismiss();
                    this.owner.profile.progressDialog = null;
                } catch (final Exception ex) {
                }
            }
            final Intent profileIntent = new Intent(this.owner.profile, AvailableProfile.class);
            // indexOf gives -1 if this group is no longer in profileGroups.
            profileIntent.putExtra("profileGroupIndex", this.owner.app.profileGroups.indexOf(this.profileGroup));
            profileIntent.putExtra("email", (String) this.loginData.get("emailAddress"));
            profileIntent.putExtra("firstname", (String) this.loginData.get("firstName"));
            profileIntent.putExtra("lastname", (String) this.loginData.get("surname"));
            profileIntent.putExtra("password", (String) this.loginData.get("password"));
            profileIntent.putExtra("personId", (String) this.loginData.get("personId"));
            // The screen's OAuth helper is put on the application before the next activity starts.
            this.owner.app.oaHelper = this.owner.profile.oAuthHelper;
            this.owner.profile.startActivity(profileIntent);
        }
    }
}
