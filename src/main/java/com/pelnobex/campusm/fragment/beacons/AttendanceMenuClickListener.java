/*
 * Handles taps on the footer buttons of the register list, and option picks the action. Option 0
 * opens the problem report with the detected beacon ids, 1 and 2 show help dialogs in the register
 * fragment's child fragment manager, 3 navigates to destination 50 and any other value to 49.
 * Navigation casts the register fragment's activity to FragmentHolder, so that fragment must sit
 * in such an activity.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.dialog.BeaconAboutDialog;
import com.pelnobex.campusm.dialog.BeaconClassDialog;
import com.pelnobex.campusm.fragment.beacons.report.AttendanceReportIntroFragment;

import java.util.ArrayList;

import org.altbeacon.beacon.Beacon;

final class AttendanceMenuClickListener implements View.OnClickListener {
   public final int option;
   final BeaconRegisterAdapter adapter;

   public AttendanceMenuClickListener(BeaconRegisterAdapter adapter, int option) {
      this.option = option;
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View v) {
      Bundle data;
      switch (this.option) {
      case 0: // Report problem
         data = new Bundle();
         data.putString(AttendanceReportIntroFragment.ARG_SOURCE, AttendanceReportIntroFragment.SOURCE_FIND_ROOMS_PAGE);

         //Add detected beacon ids
         try {
            // Each id joins the beacon's three identifiers with underscores, so identifiers A, 1
            // and 2 give A_1_2. Any exception is printed and the report still opens, without the
            // id list.
            ArrayList<String> bluetoothIds = new ArrayList<String>();
            for (Beacon beacon:this.adapter.registerFragment.detectedBeacons) {
               bluetoothIds.add(beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString());
            }
            data.putStringArrayList(AttendanceReportIntroFragment.ARG_DETECT_BEACON, bluetoothIds);
         } catch (Exception e) {
            e.printStackTrace();
         }

         ((FragmentHolder)this.adapter.registerFragment.getActivity()).navigate(51, data);
         break;

      case 1: //Room not displayed
         BeaconAboutDialog.newInstance().show(this.adapter.registerFragment.getChildFragmentManager(), "_BEACONABOUTDIALOG");
         break;

      case 2: //Class not displayed
         BeaconClassDialog.newInstance().show(this.adapter.registerFragment.getChildFragmentManager(), "_BEACONCLASSDIALOG");
         break;

      case 3: //Check my history
         ((FragmentHolder)this.adapter.registerFragment.getActivity()).navigate(50, null);
         break;

      default: //Find out more
         ((FragmentHolder)this.adapter.registerFragment.getActivity()).navigate(49, null);
         break;
      }
   }
}
