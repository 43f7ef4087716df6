/*
 * Hides the support action bar and shows the splash container on the university-credentials
 * activity; it touches views, so it must run on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;

import com.pelnobex.campusm.keele.R;

final class HideBarAndShowSplashRunnable implements java.lang.Runnable {
    final HomeViewSetupUniversityCredentials credentials;
    HideBarAndShowSplashRunnable(HomeViewSetupUniversityCredentials credentials){
        this.credentials = credentials;
    }
    @Override
    public final void run() {
        HomeViewSetupUniversityCredentials activity = this.credentials;
        activity.getSupportActionBar().hide();
        activity.findViewById(R.id.rlSplashContainer).setVisibility(View.VISIBLE);

    }
}
