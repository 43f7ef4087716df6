/*
 * Passes calendar update results to the check-in history fragment. A finished update shows its
 * calendar list, an error only hides the progress bar without showing the message, and a password
 * request does nothing.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.view.View;

import com.pelnobex.campusm.blendedcalendar.OnUpdateListener;

final class CheckinHistoryUpdateListener extends OnUpdateListener {
   final BeaconCheckinHistroyFragment fragment;

   CheckinHistoryUpdateListener(BeaconCheckinHistroyFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onUpdateComplete() {
      this.fragment.showCalendarList();
   }

   @Override
   public final void onError(String message) {
      this.fragment.progressBar.setVisibility(View.GONE);
   }

   @Override
   public final void onPasswordRequired(String message) {
   }

}
