/*
 * Finishes a CMAUTH profile switch on the activity, chosen by mode. Mode 0 undoes the switch. It
 * drops the current profile's recent entry and menu item, restores the id that
 * CmAuthProfileSelector saved in pendingValue, reloads startup data and the language pack, and
 * hides progress. Any other mode dismisses progress, registers the activity in app.tbd as
 * "UNIAUTHSETUP", opens FragmentHolder and clears the history list.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class ProfileSwitchRunnable implements java.lang.Runnable {
    public final int mode;
    final HomeViewCMAUTHSetupUniversityCredentials credentials;
    public ProfileSwitchRunnable(HomeViewCMAUTHSetupUniversityCredentials credentials, int mode){
        this.mode = mode;
        this.credentials = credentials;
    }
    @Override
    public final void run() {
        switch (this.mode){
            case 0: {
                // Go back to the previously selected profile
                HomeViewCMAUTHSetupUniversityCredentials activity = this.credentials;
                cmApp app = (cmApp) activity.getApplication();
                // This must run before profileId is overwritten, since it removes the entry for
                // the profile being abandoned.
                app.recentManager.deleteRecentProfileAndMenuItem(app.profileId);
                app.profileId = activity.pendingValue;
                // Startup data is fetched for the restored id; if pendingValue was null, profileId
                // is now null as well.
                app.startupData = app.dh.getStartupData(app.profileId);
                app.switchLanguagePack();

                if (activity.progressBar != null) {
                    activity.progressBar.setVisibility(View.GONE);
                }
                if (activity.progressDialog != null) {
                    try {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default:{
                HomeViewCMAUTHSetupUniversityCredentials activity = this.credentials;
                cmApp app = (cmApp) activity.getApplication();
                if (activity.progressDialog != null) {
                    try {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    } catch (Exception e) {
                    }
                }
                app.tbd.put("UNIAUTHSETUP", activity);
                Intent intent = new Intent(activity, FragmentHolder.class);
                activity.startActivity(intent);
                app.clearHistoryList();
                break;
            }
        }

    }
}
