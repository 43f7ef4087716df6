/*
 * UI-thread runnable that shows an alert on the SetupUniversityCredentials screen asking for the
 * required details, with a single OK button that only closes it. doTestLogin posts it when it
 * finds no stored credentials.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowDetailsRequiredDialog implements Runnable {

    final SetupUniversityCredentials credentials;

    ShowDetailsRequiredDialog(SetupUniversityCredentials credentials){ this.credentials = credentials; }

    @Override
    public final void run()
    {
        new AlertDialog.Builder(this.credentials)
                .setMessage( DataHelper.getDatabaseString(credentials.getString( R.string.lp_must_enter_details ) ) )
                .setPositiveButton( DataHelper.getDatabaseString(credentials.getString( R.string.lp_OK ) ), null )
                .show();
    }
}
