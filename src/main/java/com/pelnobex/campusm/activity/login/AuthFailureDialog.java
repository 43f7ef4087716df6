/*
 * Shows the university-credentials activity's auth failure message, read from its authAccess map
 * under "authFailureMessage" when run, in an alert whose OK button has no listener and so only
 * closes it.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class AuthFailureDialog implements java.lang.Runnable {
    final HomeViewSetupUniversityCredentials credentials;

    AuthFailureDialog(HomeViewSetupUniversityCredentials credentials){
        this.credentials = credentials;
    }

    @Override
    public final void run(){
        HomeViewSetupUniversityCredentials activity = this.credentials;
        (new AlertDialog.Builder(activity)).setMessage((CharSequence)activity.authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show();
    }
}
