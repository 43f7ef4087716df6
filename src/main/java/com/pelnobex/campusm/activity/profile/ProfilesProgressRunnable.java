/*
 * Replaces any open progress dialog on ListAnonymouseProfiles with a new non-cancellable bar
 * dialog reading please wait and configuring app. It then starts SetupDispatchTask in mode 3 on a
 * background thread named preSeedImages.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ProfilesProgressRunnable implements Runnable {
	final ListAnonymouseProfiles profiles;

	ProfilesProgressRunnable(ListAnonymouseProfiles profiles) {
		this.profiles = profiles;
	}

	public final void run() {
		ListAnonymouseProfiles profiles = this.profiles;
		// Dismiss errors are ignored, and the field is replaced just below.
		if (profiles.progressDialog!= null) {
			try {
				profiles.progressDialog.dismiss();
				profiles.progressDialog = null;
			} catch (Exception exception) {
			}
		}
		profiles.progressDialog = new ProgressDialog(profiles);
		// Style 1 is the horizontal bar style, starting at 0.
		profiles.progressDialog.setProgressStyle(1);
		profiles.progressDialog.setTitle(DataHelper.getDatabaseString(profiles.getString(R.string.lp_pleaseWait)));
		profiles.progressDialog.setMessage(
				DataHelper.getDatabaseString(profiles.getString(R.string.lp_configuring_app)));
		profiles.progressDialog.setCancelable(false);
		profiles.progressDialog.setProgress(0);
		profiles.progressDialog.show();

		Runnable dispatchTask = new SetupDispatchTask(this, 3);
		new Thread(null, dispatchTask, "preSeedImages").start();
	}
}
