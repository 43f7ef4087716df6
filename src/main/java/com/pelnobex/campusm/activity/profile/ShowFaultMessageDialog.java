/*
 * Runnable that shows the faultstring text from a service reply map as an alert on the
 * SetupUniversityCredentials screen. Its single OK button only closes the alert. doTestLogin posts
 * it for replies that contain a faultstring entry.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ShowFaultMessageDialog implements Runnable {

    final SetupUniversityCredentials credentials;

    final HashMap faultMap;

    ShowFaultMessageDialog(SetupUniversityCredentials credentials, HashMap faultMap)
    {
        this.credentials = credentials;
        this.faultMap = faultMap;
    }

    @Override
    public final void run()
    {

        new AlertDialog.Builder( credentials )
                .setMessage( (String)faultMap.get("faultstring") )
                .setPositiveButton( DataHelper.getDatabaseString(credentials.getString( R.string.lp_OK ) ), null )
                .show();
    }
}
