/*
 * Click handler for the finished screen that casts the fragment's activity to FragmentHolder and
 * asks it to remove all report attendance fragments, which ends the flow.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;

final class AttendanceReportFinishedClickListener implements View.OnClickListener {
  final AttendanceReportFinishedFragment fragment;

  AttendanceReportFinishedClickListener(AttendanceReportFinishedFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View view) {
    ((FragmentHolder) fragment.getActivity()).removeAllReportAttendanceFragment();
  }
}
