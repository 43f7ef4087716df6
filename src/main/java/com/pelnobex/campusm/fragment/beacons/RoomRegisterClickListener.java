/*
 * Selects this listener's room entry in the room fragment when its view is tapped. Both branches
 * make the same selectRoom call, so mode does not change the result.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.view.View;

final class RoomRegisterClickListener implements View.OnClickListener {

   public final int mode;
   final BeaconEntry item;
   final BeaconRegisterRoomFragment fragment;

   public RoomRegisterClickListener(BeaconRegisterRoomFragment fragment, BeaconEntry item, int mode) {
      this.mode = mode;
      this.fragment = fragment;
      this.item = item;
   }

   @Override
   public final void onClick(View v) {
      BeaconRegisterRoomFragment fragment1;
      switch (mode) {
      case 0:
         fragment1 = this.fragment;
         BeaconRegisterRoomFragment.selectRoom(fragment1, this.item);
         break;

      default:
         fragment1 = this.fragment;
         BeaconRegisterRoomFragment.selectRoom(fragment1, this.item);
         break;
      }
   }
}
