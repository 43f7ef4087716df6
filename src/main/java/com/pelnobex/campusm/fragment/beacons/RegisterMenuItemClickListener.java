/*
 * Menu item handler for the attendance screens. Every option navigates to destination 44 through
 * the fragment's activity, and option only decides the cast: 0 for the details fragment, 1 for the
 * register fragment and any other value for the room fragment.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;

final class RegisterMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
   final Fragment fragment;
   public final int option;

   public RegisterMenuItemClickListener(int option, Fragment fragment) {
      this.option = option;
      this.fragment = fragment;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      switch (this.option) {
      case 0:
         ((FragmentHolder)((BeaconRegisterDetailsFragment)this.fragment).getActivity()).navigate(44, null);
         break;

      case 1:
         ((FragmentHolder)((BeaconRegisterFragment)this.fragment).getActivity()).navigate(44, null);
         break;

      default:
         ((FragmentHolder)((BeaconRegisterRoomFragment)this.fragment).getActivity()).navigate(44, null);
         break;
      }
      // Returns true so the click counts as handled.
      return true;
   }
}
