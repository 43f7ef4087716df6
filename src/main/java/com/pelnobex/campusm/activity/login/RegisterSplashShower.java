/*
 * Hides the register screen's action bar and makes its rlSplashContainer layout visible. Both must
 * exist on that screen, and the calls need the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.pelnobex.campusm.keele.R;

final class RegisterSplashShower implements Runnable {
	final RegisterAnonUser activity;

	RegisterSplashShower(final RegisterAnonUser registerAnonUser) {
		activity = registerAnonUser;
	}

	@Override
	public final void run() {
		final ActionBar ab = activity.getSupportActionBar();
		ab.hide();
		final RelativeLayout rlSplashContainer = (RelativeLayout)activity.findViewById(R.id.rlSplashContainer);
		rlSplashContainer.setVisibility(View.VISIBLE);
	}
}
