/*
 * Shows the desc text from the response's nested returnStatus map as an alert over the
 * forgotten-password screen. Its OK button only closes the alert.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ReturnStatusAlertRunnable implements Runnable {
	final LoginForgottenPassword owner;
	final HashMap response;

	ReturnStatusAlertRunnable(final LoginForgottenPassword owner, final HashMap response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public final void run() {
		// returnStatus must be a HashMap whose desc is a String. A missing returnStatus throws
		// NullPointerException.
		new AlertDialog.Builder(owner).setMessage(((String) ((HashMap) response.get("returnStatus")).get("desc"))).setPositiveButton(DataHelper.getDatabaseString(owner.getString(R.string.lp_OK)), null).show();
	}
}
