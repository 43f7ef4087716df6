package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.util.beacon.BeaconServiceHelper;

/**
 * Mode 0 sends the check in payload on the calling thread and records the result there; other
 * modes report result 2 at once.
 */
final class CheckInOutTask implements Runnable {
   public final int mode;
   final BeaconRegisterDetailsFragment fragment;
   final AttendanceQueueItem item;

   public CheckInOutTask(int mode, BeaconRegisterDetailsFragment fragment, AttendanceQueueItem item) {
      this.mode = mode;
      this.fragment = fragment;
      this.item = item;
   }

   @Override
   public final void run() {
      byte code;
      switch (this.mode) {
      case 0:
         code = BeaconServiceHelper.sendCheckInOutServicePayload(this.fragment.getActivity(), this.item);
         // The result is recorded on this thread too, as recording may wait for a battery scan; it
         // posts its own end to the fragment's handler.
         new PostedActionRunnable(this, code, 0).run();
         break;

      default:
         BeaconRegisterDetailsFragment.recordAttendance(2, this.fragment, this.item);
         break;
      }
   }
}
