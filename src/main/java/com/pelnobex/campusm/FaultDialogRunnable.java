/*
 * Shows an alert with the map's faultstring and one button labelled from R.string.lp_OK through
 * DataHelper.getDatabaseString; a faultstring that is not a String throws ClassCastException,
 * while a missing one passes null to setMessage.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class FaultDialogRunnable implements Runnable {

	final cmApp app;
	final Activity activity;
	final HashMap faultMap;

	FaultDialogRunnable(Activity activity, cmApp app, HashMap faultMap) {
		this.app = app;
		this.activity = activity;
		this.faultMap = faultMap;
	}

	@Override
	public final void run() {
		new AlertDialog.Builder(this.activity)
			.setMessage((String) this.faultMap.get("faultstring"))
			.setPositiveButton(DataHelper.getDatabaseString(app.getString(R.string.lp_OK)), null).show();

	}
}
