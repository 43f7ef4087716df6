/*
 * Replaces any open progress dialog on GetLocalInformation with a new non-cancellable bar dialog
 * reading please wait and configuring app. It then starts SetupDispatchTask in mode 1 on a
 * background thread named preSeedImages.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class LocalInfoProgressRunnable implements Runnable {
	final GetLocalInformation information;

	LocalInfoProgressRunnable(GetLocalInformation information) {
		this.information = information;
	}

	public final void run() {
		GetLocalInformation information = this.information;
		// Errors from dismiss are ignored, and the field is replaced below either way.
		if (information.progressDialog!= null) {
			try {
				information.progressDialog.dismiss();
				information.progressDialog = null;
			} catch (Exception exception) {
			}
		}
		information.progressDialog = new ProgressDialog(information);
		// Style 1 is the horizontal bar style, reset to 0 before showing.
		information.progressDialog.setProgressStyle(1);
		information.progressDialog.setTitle(DataHelper.getDatabaseString(information.getString(R.string.lp_pleaseWait)));
		information.progressDialog.setMessage(
				DataHelper.getDatabaseString(information.getString(R.string.lp_configuring_app)));
		information.progressDialog.setCancelable(false);
		information.progressDialog.setProgress(0);
		information.progressDialog.show();

		Runnable r = new SetupDispatchTask(this, 1);
		new Thread(null, r, "preSeedImages").start();
	}
}
