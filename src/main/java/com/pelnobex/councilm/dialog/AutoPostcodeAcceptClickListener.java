/*
 * Hands an automatically found postcode to the dialog's listener and closes the dialog when the
 * button is clicked.
 */
package com.pelnobex.councilm.dialog;

import android.view.View;

final class AutoPostcodeAcceptClickListener implements View.OnClickListener {
	final AutomaticPostCodeDialog dialog;
	final String postcode;
	AutoPostcodeAcceptClickListener(AutomaticPostCodeDialog dialog, String postcode) {
		this.dialog = dialog;
		this.postcode = postcode;
	}

	@Override
	public final void onClick(View v) {
		// With no listener set, the click does nothing and the dialog stays open.
		if (dialog.postcodeListener != null) {
			dialog.postcodeListener.onPostcodeAcquired(postcode);
			dialog.dismiss();
		}
	}
}
