/*
 * Shows the check-in error message in an alert on the client's activity with a single OK button,
 * whose click goes to DialogClickListener with this runnable and mode 2.
 */
package com.pelnobex.campusm.attendanceV2;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;

final class CheckinErrorDialogRunnable implements Runnable {
	final AttendanceV2WebViewClient client;
	CheckinErrorDialogRunnable(final AttendanceV2WebViewClient attendanceV2WebViewClient) {
		this.client = attendanceV2WebViewClient;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(client.activity)
				.setMessage(R.string.lp_checkinErrorMsg)
				.setPositiveButton(R.string.lp_OK, new DialogClickListener(this, 2))
				.show();
	}
}
