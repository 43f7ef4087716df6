/*
 * Shows the authFailureMessage from the SetupUniversityCredentials authAccess map in an alert. Its
 * single OK button has no listener, so pressing it just closes the dialog. It must run on the UI
 * thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowAuthFailureDialogRunnable implements Runnable
{
    final SetupUniversityCredentials credentials;
    
    ShowAuthFailureDialogRunnable(final SetupUniversityCredentials credentials) {
        this.credentials = credentials;
    }
    
    @Override
    public final void run() {
        new AlertDialog.Builder(this.credentials).setMessage((CharSequence)this.credentials.authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(this.credentials.getString(R.string.lp_OK)), null).show();
    }
}
