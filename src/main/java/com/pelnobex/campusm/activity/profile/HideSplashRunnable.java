/*
 * Makes the rlSplashContainer layout of SetupUniversityCredentials visible and then hides its
 * action bar, so the splash view is shown, not hidden; it must run on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class HideSplashRunnable implements Runnable
{
    final SetupUniversityCredentials credentials;
    
    HideSplashRunnable(final SetupUniversityCredentials credentials) {
        this.credentials = credentials;
    }
    
    @Override
    public final void run() {
        ((RelativeLayout)this.credentials.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
        this.credentials.getSupportActionBar().hide();
    }
}
