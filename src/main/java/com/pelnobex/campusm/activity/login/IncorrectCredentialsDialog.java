/*
 * Shows an alert saying the user name or password was wrong and asking the user to try again. Its
 * strings go through DataHelper.getDatabaseString, and the OK button has no listener, so it only
 * closes the alert.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class IncorrectCredentialsDialog implements java.lang.Runnable {
    final HomeViewSetupUniversityCredentials credentials;
    IncorrectCredentialsDialog(HomeViewSetupUniversityCredentials credentials){
        this.credentials = credentials;
    }
    @Override
    public final void run(){
        HomeViewSetupUniversityCredentials activity = this.credentials;
        (new AlertDialog.Builder(activity)).setTitle(DataHelper.getDatabaseString(activity.getString(R.string.lp_incorrect_user_or_password))).setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_please_try_again))).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show();
    }
}
