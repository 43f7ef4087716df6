/*
 * Runnable that shows an alert titled incorrect user or password, with a please-try-again message
 * and an OK button that only closes it. doTestLogin posts it when returnStatus has type E with the
 * description Not authorised or password is empty.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowIncorrectCredentialsDialog implements Runnable {

    final SetupUniversityCredentials credentials;

    ShowIncorrectCredentialsDialog(SetupUniversityCredentials credentials){ this.credentials = credentials; }

    @Override
    public final void run()
    {

        new AlertDialog.Builder( credentials )
                .setTitle( DataHelper.getDatabaseString(credentials.getString( R.string.lp_incorrect_user_or_password ) ) )
                .setMessage( DataHelper.getDatabaseString(credentials.getString( R.string.lp_please_try_again ) ) )
                .setPositiveButton( DataHelper.getDatabaseString((String)credentials. getString( R.string.lp_OK ) ), null )
                .show();
    }
}
