/*
 * Shows the description from a server response in an alert. It reads the "returnStatus" map from
 * the response and then its "desc" string, so the response must hold that nested map or run
 * throws. OK only closes the alert.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ReturnStatusDialog implements java.lang.Runnable {
    final HomeViewSetupUniversityCredentials credentials;
    final HashMap response;
    ReturnStatusDialog(HomeViewSetupUniversityCredentials credentials, HashMap response){
        this.credentials = credentials;
        this.response = response;
    }
    @Override
    public final void run() {
        HomeViewSetupUniversityCredentials activity = this.credentials;
        (new AlertDialog.Builder(activity)).setMessage((String)((HashMap) this.response.get("returnStatus")).get("desc")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), null).show();
    }

}
