/*
 * Click handler for the intro screen that moves the report flow on only when a network connection
 * exists. When offline, it shows a long toast with the localized must-be-online text. When online,
 * it copies the intro fragment's source and detected beacon list into a Bundle and navigates with
 * id 52.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

final class AttendanceReportIntroClickListener implements View.OnClickListener {
  final AttendanceReportIntroFragment fragment;

  AttendanceReportIntroClickListener(AttendanceReportIntroFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View view) {
    if(!NetworkHelper.isNetworkConnected(fragment.getActivity())) {
      Toast.makeText(
        fragment.getActivity(),
        DataHelper.getDatabaseString(fragment.getString(R.string.lp_mustBeOnline_toReportProblem)),
        Toast.LENGTH_LONG
      ).show();
    } else {
      // The keys are AttendanceReportSelectionFragment's ARG_ constants, so the bundle uses that
      // fragment's names.
      Bundle args = new Bundle();
      args.putString(AttendanceReportSelectionFragment.ARG_SOURCE, fragment.source);
      args.putStringArrayList(AttendanceReportSelectionFragment.ARG_DETECT_BEACON, fragment.detectedBeacons);

      ((FragmentHolder) fragment.getActivity()).navigate(52,args);
    }
  }
}
