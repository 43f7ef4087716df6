/*
 * Shows the server's fault message from a feedback submission in a plain alert.
 */
package com.pelnobex.campusm.dialog;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class FeedbackFaultRunnable implements Runnable
{
	final FeedbackDialog dialog;
	final HashMap faultMap;

	FeedbackFaultRunnable(final FeedbackDialog dialog, final HashMap faultMap)
	{
		this.dialog = dialog;
		this.faultMap = faultMap;
	}

	@Override
	public final void run()
	{
		// The message is the map's "faultstring" entry cast to String. The OK button has no
		// listener, so tapping it only closes the alert.
		new AlertDialog.Builder(dialog.getActivity())
		.setMessage((String) this.faultMap.get("faultstring"))
		.setPositiveButton(DataHelper.getDatabaseString(dialog.getString(R.string.lp_OK)), null)
		.show();
	}
}
