package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

/**
 * Shows the server fault string in a dialog on the profile
 * settings page.
 */
final class FaultDialogRunnable implements Runnable {
	final SettingsProfile profile;
	final HashMap faultData;

	/**
	 * Sole constructor.
	 *
	 * @param profileIn The owning profile page.
	 * @param faultDataIn The received server fault data.
	 */
	FaultDialogRunnable(SettingsProfile profileIn, HashMap faultDataIn) {
		profile = profileIn;
		faultData = faultDataIn;
	}

	@Override
	public final void run() {
		SettingsProfile sp = profile;
		// A missing "faultstring" gives a null message. The OK button has no listener and only
		// closes the dialog.
		new AlertDialog.Builder(sp.getActivity()).setMessage((String) faultData.get("faultstring"))
				.setPositiveButton(DataHelper.getDatabaseString(sp.getString(R.string.lp_OK)), null).show();
	}
}
