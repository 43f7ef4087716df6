/*
 * Passes a result value to the matching recordAttendance. Mode 0 reads the fragment and item from
 * a CheckInOutTask, and any other mode reads them from a CheckInRunnable. CheckInOutTask builds
 * one with mode 0 and calls run directly instead of posting it.
 */
package com.pelnobex.campusm.fragment.beacons;

final class PostedActionRunnable implements Runnable {
   public final int mode;
   final Runnable task;
   final int value;

   public PostedActionRunnable(Runnable task, int value, int mode) {
      this.mode = mode;
      this.task = task;
      this.value = value;
   }

   @Override
   public final void run() {
      switch (this.mode) {
      case 0:
         CheckInOutTask checkInOutTask = (CheckInOutTask)this.task;
         BeaconRegisterDetailsFragment.recordAttendance(this.value, checkInOutTask.fragment, checkInOutTask.item);
         break;

      default:
         CheckInRunnable checkInRunnable = (CheckInRunnable)this.task;
         BeaconRegisterRoomFragment.recordAttendance(value, checkInRunnable.fragment, checkInRunnable.item);
         break;
      }
   }
}
