/*
 * Shows the register screen an alert whose message is the faultstring entry of a service result
 * map, with an OK button that only dismisses. The entry must be a String or null, and the dialog
 * needs the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
final class RegisterFaultDialog implements Runnable {
	final RegisterAnonUser activity;
	final HashMap result;
    
	@SuppressWarnings("rawtypes")
	RegisterFaultDialog(final RegisterAnonUser registerAnonUser, final HashMap result) {
		activity = registerAnonUser;
		this.result = result;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(activity).setMessage((String)result.get("faultstring")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)),null).show();
	}
}
