/*
 * Shows the splash container on the terms-of-use screen and hides its support action bar. It
 * touches views, so it must run on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class ShowSplashRunnable3 implements Runnable {
    final LoginTermsOfUseForProfile profile;

    ShowSplashRunnable3(LoginTermsOfUseForProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void run() {
        ((RelativeLayout) this.profile.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
        this.profile.getSupportActionBar().hide();
    }
}
