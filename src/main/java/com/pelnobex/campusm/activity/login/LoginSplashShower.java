/*
 * Hides the login screen's action bar and shows its rlSplashContainer layout. Both must exist on
 * that screen, and the view changes need the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.pelnobex.campusm.keele.R;

final class LoginSplashShower implements Runnable {
	final LoginFromAnonUser activity;
    
	LoginSplashShower(final LoginFromAnonUser loginFromAnonUser) {
		activity = loginFromAnonUser;
	}

	@Override
	public final void run() {
		final ActionBar ab = activity.getSupportActionBar();
        ab.hide();
        final RelativeLayout rlSplashContainer = (RelativeLayout)activity.findViewById(R.id.rlSplashContainer);
        rlSplashContainer.setVisibility(View.VISIBLE);
	}
}
