/*
 * Shows an alert on SetupUniversityCredentials whose message is the desc entry of the returnStatus
 * map inside the given response map, with an OK button that just closes it. The map must hold
 * returnStatus, or the lookup throws.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ShowReturnStatusDialogRunnable implements Runnable
{
    final SetupUniversityCredentials credentials;
    final HashMap map;

    ShowReturnStatusDialogRunnable(final SetupUniversityCredentials credentials, final HashMap map) {
        this.credentials = credentials;
        this.map = map;
    }
    
    @Override
    public final void run() {
        new AlertDialog.Builder(this.credentials).setMessage((String)((HashMap)this.map.get("returnStatus")).get("desc")).setPositiveButton(DataHelper.getDatabaseString(this.credentials.getString(R.string.lp_OK)), null).show();
    }
}
