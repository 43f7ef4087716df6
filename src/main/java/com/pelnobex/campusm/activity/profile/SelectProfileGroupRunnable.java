/*
 * UI-thread step for the profile group selection screen, chosen by action type. Action 0 only
 * closes the progress dialog. Action 1 closes it, stores the screen under "AVAILABLEPROFILE" in
 * the app's tbd map, opens FragmentHolder and clears the history list. Any other value hands over
 * to SelectProfileGroup.setupAnonymousProfile.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;

final class SelectProfileGroupRunnable implements Runnable {
    public final int actionType;
    final SelectProfileGroup group;

    public SelectProfileGroupRunnable(final SelectProfileGroup group, final int actionType) {
        this.actionType = actionType;
        this.group = group;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                if (this.group.progressDialog != null) {
                    try {
                        this.group.progressDialog.dismiss();
                        this.group.progressDialog = null;
                    } catch (final Exception ex) {
                    }
                }
                break;
            case 1:
                if (this.group.progressDialog != null) {
                    try {
                        this.group.progressDialog.dismiss();
                        this.group.progressDialog = null;
                    } catch (final Exception ex) {
                    }
                }
                // The screen is stored before startActivity, so FragmentHolder can find the caller
                // under this key.
                this.group.app.tbd.put("AVAILABLEPROFILE", this.group);
                this.group.startActivity(new Intent(this.group, FragmentHolder.class));
                this.group.app.clearHistoryList();
                break;
            default:
                // This path leaves the progress dialog untouched.
                SelectProfileGroup.setupAnonymousProfile(this.group);
                break;
        }
    }
}
