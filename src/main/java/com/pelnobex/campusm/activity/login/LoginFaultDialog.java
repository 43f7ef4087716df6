/*
 * Shows the login screen an alert whose message is the faultstring entry of a service result map,
 * with one OK button that only dismisses. The entry must be a String or null, and the dialog needs
 * the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
final class LoginFaultDialog implements Runnable {
	final LoginFromAnonUser activity;
	final HashMap result;
    
	@SuppressWarnings("rawtypes")
	LoginFaultDialog(final LoginFromAnonUser loginFromAnonUser, final HashMap result) {
		activity = loginFromAnonUser;
		this.result = result;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(activity).setMessage((String)result.get("faultstring")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)),null).show();
	}
}
