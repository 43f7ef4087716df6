/*
 * On the UI thread, replaces the owner's progress dialog with a new horizontal progress bar at 0
 * that cannot be cancelled. It then starts a thread named preSeedImages that reaches
 * owner.doPreSeed through PreSeedDispatchRunnable mode 0.
 */
package com.pelnobex.campusm.startup;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class PreSeedProgressRunnable implements Runnable {
	final LoginNativeSetupUser owner;

	PreSeedProgressRunnable(final LoginNativeSetupUser owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.progressDialog != null) {
			// The old dialog is dismissed first, and any failure is ignored so the new one still
			// appears.
			try {
				owner.progressDialog.dismiss();
				owner.progressDialog = null;
			} catch (Exception e) {
			}
		}
		owner.progressDialog = new ProgressDialog(owner);
		owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		owner.progressDialog.setTitle(DataHelper.getDatabaseString(owner.getString(R.string.lp_pleaseWait)));
		owner.progressDialog.setMessage(DataHelper.getDatabaseString(owner.getString(R.string.lp_configuring_app)));
		// The dialog cannot be cancelled, so back does not close it while the worker runs.
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.setProgress(0);
		owner.progressDialog.show();
		// Mode 0 makes the dispatcher cast this runnable back and call doPreSeed on its owner.
		PreSeedDispatchRunnable worker = new PreSeedDispatchRunnable(PreSeedProgressRunnable.this, 0);
		new Thread(null, worker, "preSeedImages").start();
	}
}
