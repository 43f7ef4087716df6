/*
 * Shows the attendance welcome page with localised texts from DataHelper, marks the page as seen
 * in the application state and wires the Next button. Tapping Next runs
 * FragmentActionClickListener's default branch, which puts the home screen on top and then
 * navigates to destination 38.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class BeaconWelcomeFragment extends Fragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_beacon_welcome, container, false);
      TextView tvWelcomeTitle = (TextView) v.findViewById(R.id.tvWelcomeTitle);
      tvWelcomeTitle.setText(DataHelper.getDatabaseString(getString(R.string.lp_welcomeTo_attendanceCapture)));
      TextView tvWelcomeMessage = (TextView) v.findViewById(R.id.tvMessage);
      String message = DataHelper.getDatabaseString(getString(R.string.lp_quicklyCaptureAttendance));
      // The three message parts are joined directly, and no separator is added here.
      message += DataHelper.getDatabaseString(getString(R.string.lp_attendanceAutoRecord_whenYouEnter));
      message += DataHelper.getDatabaseString(getString(R.string.lp_PNconfirming_yourAttendance));
      tvWelcomeMessage.setText(message);
      TextView tvFindoutTitle = (TextView) v.findViewById(R.id.tvFindoutMore);
      tvFindoutTitle.setText(DataHelper.getDatabaseString(getString(R.string.lp_findHow_AttendanceIsCaptured)));
      TextView tvNext = (TextView) v.findViewById(R.id.tvNext);
      tvNext.setText(DataHelper.getDatabaseString(getString(R.string.lp_next)));

      //Mark the welcome page as shown
      ((cmApp) getActivity().getApplicationContext()).hasShowAttendanceWelcomePage = true;
      ((cmApp) getActivity().getApplicationContext()).saveState();

      // The page is already marked as shown before any tap. Action 4 has no case of its own in
      // FragmentActionClickListener and falls to the default branch, which needs this fragment as
      // target.
      v.findViewById(R.id.llNext).setOnClickListener(new FragmentActionClickListener(this, 4));
      return v;
   }
}
