/*
 * Shows the SSO screen's splash container and hides its action bar. Any failure, such as a missing
 * view or action bar, is logged instead of thrown.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

import helpers.BundleHelper;

final class SplashShowRunnable implements Runnable {
	final SetupCredentialsSSOViewController controller;

	SplashShowRunnable(SetupCredentialsSSOViewController controller) {
		this.controller = controller;
	}

	public final void run() {
		try {
			RelativeLayout splashContainer = (RelativeLayout) controller.findViewById(R.id.rlSplashContainer);
			splashContainer.setVisibility(View.VISIBLE);
			// The splash is made visible first, so it stays shown even if this call throws.
			controller.getSupportActionBar().hide();
		} catch (Exception e) {
			StringBuilder messageBuilder = new StringBuilder("");
			String location = "SetupCredentialsSSOViewController : showSplash ";
			BundleHelper.logException(e,messageBuilder,location,e);
		}
	}
}
