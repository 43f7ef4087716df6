/*
 * UI-thread step for the university credentials screen, chosen by action type. Action 0 only
 * closes the progress dialog. Any other value closes it, stores the screen under "UNIAUTHSETUP" in
 * the app's tbd map, opens FragmentHolder and clears the history list.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class UniversityCredentialsSetupRunnable implements Runnable {
    public final int actionType;
    final SetupUniversityCredentials credentials;

    public UniversityCredentialsSetupRunnable(final SetupUniversityCredentials credentials, final int actionType) {
        this.actionType = actionType;
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                if (this.credentials.progressDialog != null) {
                    try {
                        this.credentials.progressDialog.dismiss();
                        // The field is nulled only after a successful dismiss; a failed dismiss is
                        // swallowed and leaves it set.
                        this.credentials.progressDialog = null;
                    } catch (final Exception ex2) {
                    }
                }
                break;
            default:
                final cmApp app = (cmApp) this.credentials.getApplication();
                if (this.credentials.progressDialog != null) {
                    try {
                        this.credentials.progressDialog.dismiss();
                        this.credentials.progressDialog = null;
                    } catch (final Exception ex3) {
                    }
                }
                // The screen is stored before FragmentHolder starts, so FragmentHolder can find
                // its caller under this key.
                app.tbd.put("UNIAUTHSETUP", this.credentials);
                this.credentials.startActivity(new Intent(this.credentials, FragmentHolder.class));
                // The history is cleared after startActivity, once the hand-off has been
                // requested.
                app.clearHistoryList();
                break;
        }
    }
}
