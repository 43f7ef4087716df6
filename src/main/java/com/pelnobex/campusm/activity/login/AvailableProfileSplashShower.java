/*
 * Hides the profile screen's action bar and makes its splash container visible. The screen must
 * have an action bar and a RelativeLayout with id rlSplashContainer, and the view calls need the
 * UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.pelnobex.campusm.keele.R;

final class AvailableProfileSplashShower implements Runnable {
	final HomeViewProfileAvailableProfile profile;
    
	AvailableProfileSplashShower(final HomeViewProfileAvailableProfile homeViewProfileAvailableProfile) {
		profile = homeViewProfileAvailableProfile;
	}

	@Override
	public final void run() {
		final ActionBar ab = profile.getSupportActionBar();
        ab.hide();
        final RelativeLayout rlSplashContainer = (RelativeLayout)profile.findViewById(R.id.rlSplashContainer);
        rlSplashContainer.setVisibility(View.VISIBLE);
	}
}
