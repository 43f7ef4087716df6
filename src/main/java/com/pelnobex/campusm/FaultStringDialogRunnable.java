/*
 * Shows an alert with the map's faultstring and a button labelled from R.string.lp_OK through
 * DataHelper.getDatabaseString, but only when faultstring is a String.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class FaultStringDialogRunnable implements Runnable {

	final cmApp app;
	final HashMap map;
	final Activity activity;

	FaultStringDialogRunnable(Activity activity, cmApp app, HashMap map) {
		this.app = app;
		this.map = map;
		this.activity = activity;
	}

	@Override
	public final void run() {
		HashMap m = this.map;

		// instanceof is false for null, so a missing or non-String faultstring shows nothing.
		if (m.get("faultstring") instanceof String) {
			new AlertDialog.Builder(activity).setMessage((String) m.get("faultstring"))
			.setPositiveButton(DataHelper.getDatabaseString(app.getString(R.string.lp_OK)), null).show();
		}

	}
}
