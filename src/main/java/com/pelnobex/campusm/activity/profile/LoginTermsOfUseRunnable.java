/*
 * Runs one of two UI-thread completion steps for the terms-of-use login screen, chosen by the
 * action type given at construction. Action 0 closes any progress dialog, stores the screen in the
 * application's tbd map under "LOGINTOU", opens FragmentHolder and clears the app's history list.
 * Any other value clears the app's person and profile ids and closes the dialog.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class LoginTermsOfUseRunnable implements Runnable {
    public final int actionType;
    final LoginTermsOfUseForProfile profile;

    public LoginTermsOfUseRunnable(final LoginTermsOfUseForProfile profile, final int actionType) {
        this.actionType = actionType;
        this.profile = profile;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0: {
                final cmApp app = (cmApp) this.profile.getApplication();
                if (this.profile.progressDialog != null) {
                    try {
                        this.profile.progressDialog.dismiss();
                        // The field is nulled only if dismiss succeeds, so later code that shares
                        // progressDialog sees no open dialog; a failed dismiss is swallowed and
                        // leaves the field set.
                        this.profile.progressDialog = null;
                    } catch (final Exception ex2) {
                    }
                }
                // The screen is stored before FragmentHolder starts, so it can be found under this
                // key.
                app.tbd.put("LOGINTOU", this.profile);
                this.profile.startActivity(new Intent(this.profile, FragmentHolder.class));
                app.clearHistoryList();
                break;
            }
            default: {
                final cmApp app = (cmApp) this.profile.getApplication();
                // Both ids are cleared before the dialog check, so they are reset even when no
                // dialog is showing.
                app.personId = null;
                app.profileId = null;
                if (this.profile.progressDialog != null) {
                    try {
                        this.profile.progressDialog.dismiss();
                        this.profile.progressDialog = null;
                        break;
                    } catch (final Exception ex) {
                        break;
                    }
                }
                break;
            }
        }
    }
}
