/*
 * Shows the login screen an alert with the desc text from the returnStatus map inside a service
 * result, plus an OK button that only dismisses. returnStatus must be a HashMap whose desc is a
 * String.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

@SuppressWarnings({ "rawtypes"})
final class LoginStatusDialog implements Runnable {
	final LoginFromAnonUser activity;
	final HashMap result;
    
	@SuppressWarnings("rawtypes")
	LoginStatusDialog(final LoginFromAnonUser loginFromAnonUser, final HashMap result) {
		activity = loginFromAnonUser;
		this.result = result;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(activity).setMessage((String)((HashMap)(result.get("returnStatus"))).get("desc")).setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)),null).show();
	}
}
