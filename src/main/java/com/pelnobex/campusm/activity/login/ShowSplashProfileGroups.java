/*
 * Hides the action bar and shows the splash container on the profile groups screen. It does the
 * same two steps as ShowSplashCredentials, in the opposite order.
 */
package com.pelnobex.campusm.activity.login;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.keele.R;

final class ShowSplashProfileGroups implements Runnable {
   final HomeViewProfileGroups activity;

   ShowSplashProfileGroups(HomeViewProfileGroups activity) {
      this.activity = activity;
   }

   public final void run() {
      AppCompatActivity activity = this.activity;
      activity.getSupportActionBar().hide();
      ((RelativeLayout)activity.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
   }
}
