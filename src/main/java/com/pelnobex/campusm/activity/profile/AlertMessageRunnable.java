/*
 * Shows a titled alert dialog over the given GetLocalInformation screen with a single OK button
 * whose label comes from the localised string lookup. Title and message are held until run, so the
 * dialog can be built later on whichever thread runs it.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class AlertMessageRunnable implements Runnable {
	final GetLocalInformation information;
	final String title;
	final String message;

	AlertMessageRunnable(GetLocalInformation information, String pTitle, String pMessage) {
		this.information = information;
		this.title = pTitle;
		this.message = pMessage;
	}

	public final void run() {
		GetLocalInformation localInfo = information;
		AlertDialog.Builder builder = new AlertDialog.Builder(localInfo);
		builder.setTitle(title);
		builder.setMessage(message);
		// The null listener means OK only closes the dialog.
		builder.setPositiveButton(DataHelper.getDatabaseString(localInfo.getString(R.string.lp_OK)), null).show();
	}
}
