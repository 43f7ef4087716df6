/*
 * Replaces any open progress dialog on the CM-auth setup screen with a fresh, non-cancellable bar
 * dialog reading please wait and configuring app. It then starts SetupDispatchTask in mode 8 on a
 * background thread named preSeedImages.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class CmAuthProgressRunnable implements Runnable {
	final SetupCredentialsCMAUTHViewController controller;

	CmAuthProgressRunnable(SetupCredentialsCMAUTHViewController controller) {
		this.controller = controller;
	}

	public final void run() {
		SetupCredentialsCMAUTHViewController controller = this.controller;
		// A failing dismiss is swallowed, and the field is overwritten just below either way.
		if (controller.progressDialog!= null) {
			try {
				controller.progressDialog.dismiss();
				controller.progressDialog = null;
			} catch (Exception exception) {
			}
		}
		controller.progressDialog = new ProgressDialog(controller);
		// Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar that starts at 0.
		controller.progressDialog.setProgressStyle(1);
		controller.progressDialog.setTitle(DataHelper.getDatabaseString(controller.getString(R.string.lp_pleaseWait)));
		controller.progressDialog.setMessage(DataHelper.getDatabaseString(controller.getString(R.string.lp_configuring_app)));
		controller.progressDialog.setCancelable(false);
		controller.progressDialog.setProgress(0);
		controller.progressDialog.show();

		// The task receives this runnable and mode 8, and its work runs off the thread that called
		// run.
		Runnable r= new SetupDispatchTask(this,8);
		new Thread(null, r, "preSeedImages").start();
	}
}
