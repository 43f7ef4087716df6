/*
 * Hides the action bar of ListAnonymouseProfiles and shows its splash container. Both are view
 * calls, so run must be posted to the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class ProfilesSplashRunnable implements Runnable {
	final ListAnonymouseProfiles profiles;

	ProfilesSplashRunnable(ListAnonymouseProfiles profiles) {
		this.profiles = profiles;
	}

	public final void run() {
		ListAnonymouseProfiles profiles = this.profiles;
		profiles.getSupportActionBar().hide();
		RelativeLayout relativeLayout = profiles.findViewById(R.id.rlSplashContainer);
		relativeLayout.setVisibility(View.VISIBLE);
	}
}
