/*
 * Shows the response's faultstring as an alert over the forgotten-password screen, with an OK
 * button that only closes it. Like any dialog code, it has to run on the UI thread.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class FaultAlertRunnable implements Runnable {
	final LoginForgottenPassword owner;
	/**
	 * run casts faultstring to String, so that value must be a String or null.
	 */
	final HashMap response;

	FaultAlertRunnable(final LoginForgottenPassword owner, final HashMap response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(owner).setMessage(((String) response.get("faultstring"))).setPositiveButton(DataHelper.getDatabaseString(owner.getString(R.string.lp_OK)), null).show();
	}
}
