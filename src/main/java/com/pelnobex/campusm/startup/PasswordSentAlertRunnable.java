/*
 * Alert runnable for the forgotten-password screen. Its message and button text are resource
 * strings passed through DataHelper.getDatabaseString. The click listener captures the owner
 * activity.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class PasswordSentAlertRunnable implements Runnable {
	final LoginForgottenPassword owner;

	PasswordSentAlertRunnable(final LoginForgottenPassword owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Confirmation shown on the UI thread once the reset request succeeds; OK closes the screen.
		new AlertDialog.Builder(owner).setMessage(DataHelper.getDatabaseString(owner.getString(R.string.lp_messageSent_toEmail_withNewPassword))).setPositiveButton(DataHelper.getDatabaseString(owner.getString(R.string.lp_OK)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This finishes the owner activity itself, not just the dialog.
				owner.finish();
			}
		}).show();
	}
}
