/*
 * Click handler shared by several attendance screens, where action picks both the step and the
 * type the target is cast to. Action 0 dismisses the setting dialog, 1 opens a new one from the
 * history fragment's activity, 2 and 3 start a check-in on the details or room fragment, and any
 * other code leaves the welcome page. An action and target that do not match throw
 * ClassCastException on click.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;

final class FragmentActionClickListener implements View.OnClickListener {

   public final int action;
   final View.OnCreateContextMenuListener target;

   public FragmentActionClickListener(View.OnCreateContextMenuListener target, int action) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void onClick(View v) {
      switch (this.action) {
      case 0:
         ((AttendanceCaptureSettingDialog)this.target).dismiss();
         break;

      case 1:
         AttendanceCaptureSettingDialog.newInstance(((BeaconCheckinHistroyFragment)this.target).getActivity()).show();
         break;

      case 2:
         BeaconRegisterDetailsFragment.startCheckIn((BeaconRegisterDetailsFragment)this.target);
         break;

      case 3:
         {
            BeaconRegisterRoomFragment fragment = (BeaconRegisterRoomFragment)this.target;
            // A tap before any room is selected does nothing.
            if (fragment.selectedItem != null) {
               BeaconRegisterRoomFragment.startCheckIn(fragment);
            }
         }
         break;

      default:
         // Every code not listed above lands here and needs a BeaconWelcomeFragment target.
         // The activity is taken first, as putting the home screen on top removes this page.
         FragmentHolder holder = (FragmentHolder)((BeaconWelcomeFragment)this.target).getActivity();
         holder.forceHomeScreenOnTop();
         holder.navigate(38, null);
         break;

      }
   }
}
