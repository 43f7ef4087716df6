/*
 * Shows the splash container on the SSO credentials screen and hides its action bar.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.keele.R;

final class ShowSplashCredentials implements Runnable {
   final HomeViewSSOSetupUniversityCredentials credentials;

   ShowSplashCredentials(HomeViewSSOSetupUniversityCredentials credentials) {
      this.credentials = credentials;
   }

   public final void run() {
      // The screen is used through its AppCompatActivity type for the view lookup and the support
      // action bar.
      AppCompatActivity activity = this.credentials;
      ((RelativeLayout)activity.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
      activity.getSupportActionBar().hide();
   }
}
