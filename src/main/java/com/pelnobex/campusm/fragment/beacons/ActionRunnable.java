/*
 * Runs one of several follow-up steps chosen by mode, and casts target to the type that mode
 * expects, so a mode and target that do not match throw ClassCastException. Mode 0, and any value
 * other than 0 to 3, dismisses a progress dialog and goes back, on a details fragment or a room
 * fragment. Mode 1 reprocesses each detected beacon into the register list, mode 2 starts a
 * calendar fetch, and mode 3 refreshes the register view. Most modes touch views, so run must
 * execute on the main thread.
 */
package com.pelnobex.campusm.fragment.beacons;

import org.altbeacon.beacon.Beacon;

final class ActionRunnable implements Runnable {

   public final int mode;
   final Object target;

   public ActionRunnable(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void run() {
      Object task;
      switch (this.mode) {
      case 0: //Finish room register
         BeaconRegisterDetailsFragment fragment0 = (BeaconRegisterDetailsFragment)this.target;
         fragment0.progressDialog.dismiss();
         fragment0.getActivity().onBackPressed();
         break;

      case 1: //Load detected beacons
         BeaconRegisterTask fragment1 = (BeaconRegisterTask)this.target;
         // Cleared first so that entries from an earlier pass do not stay beside those built from
         // the current detectedBeacons.
         fragment1.fragment.listItems.clear();

         for (Beacon b:fragment1.fragment.detectedBeacons) {
            BeaconRegisterFragment.processBeacon(fragment1.fragment, b);
         }

         //Load next class
         if (fragment1.fragment.shouldShowReminder()) {
            fragment1.fragment.loadNextClass();
         }

         //Check if bluetooth is on
         fragment1.fragment.app.checkBluetoothStatus();

         fragment1.fragment.updateView();
         break;

      case 2: //Fetch calendar data
         task = this.target;
         BeaconRegisterFragment fragment2 = ((BeaconLocationLoader)task).fragment;
         BeaconCalendarFetcher calendarFetcher;
         Beacon beacon = ((BeaconLocationLoader)task).beacon;
         calendarFetcher = new BeaconCalendarFetcher(fragment2, beacon);
         new Thread(calendarFetcher).start();
         break;

      case 3: //Refresh view
         ((BeaconRegisterFragment)((BeaconBackgroundTask)this.target).context).updateView();
         break;

      default://Finish room register
         BeaconRegisterRoomFragment fragment5 = (BeaconRegisterRoomFragment)this.target;
         fragment5.progressDialog.dismiss();
         fragment5.getActivity().onBackPressed();
         break;
      }
   }
}
