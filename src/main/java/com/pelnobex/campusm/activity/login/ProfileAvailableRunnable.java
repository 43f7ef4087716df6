/*
 * Runs one of several follow-up steps for the profile chooser screen, chosen by mode. Modes 0 and
 * 1 both call switchProfile with the stored first and last name, email, password and true. Mode 2
 * only dismisses any progress dialog. Every other mode dismisses it, clears the app's history list
 * and opens FragmentHolder.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class ProfileAvailableRunnable implements java.lang.Runnable {
    public final int mode;
    final HomeViewProfileAvailableProfile activity;
    public ProfileAvailableRunnable(HomeViewProfileAvailableProfile act, int mode){
        this.mode = mode;
        this.activity = act;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                HomeViewProfileAvailableProfile profile = this.activity;
                HomeViewProfileAvailableProfile.switchProfile(profile, profile.firstName, profile.lastName, profile.email, profile.password, true);
                break;
            }
            case 1: {
                HomeViewProfileAvailableProfile profile = this.activity;
                HomeViewProfileAvailableProfile.switchProfile(profile, profile.firstName, profile.lastName, profile.email, profile.password, true);
                break;
            }
            case 2:
                // Dismiss errors are swallowed, and the reference is cleared only when dismiss
                // returns, so a failed dismiss leaves the field set.
                if (activity.progressDialog != null) {
                    try {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                if (activity.progressDialog != null) {
                    try {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    } catch (Exception e) {
                    }
                }

                cmApp app = (cmApp) activity.getApplication();
                app.clearHistoryList();
                Intent intent = new Intent(activity, FragmentHolder.class);
                // The current activity is then finished so that back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
        }

    }

}
