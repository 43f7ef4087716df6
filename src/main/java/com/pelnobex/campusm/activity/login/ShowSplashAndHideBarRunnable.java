/*
 * Makes the splash container visible and hides the support action bar on the CMAUTH activity. The
 * container is cast to RelativeLayout, so the layout must declare it as one.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class ShowSplashAndHideBarRunnable implements java.lang.Runnable {
    final HomeViewCMAUTHSetupUniversityCredentials credentials;
    ShowSplashAndHideBarRunnable(HomeViewCMAUTHSetupUniversityCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        HomeViewCMAUTHSetupUniversityCredentials activity = this.credentials;
        ((RelativeLayout)activity.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
        activity.getSupportActionBar().hide();
    }
}
