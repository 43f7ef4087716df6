/*
 * Posted after a submit whose returnStatus type is not "E": it closes the progress dialog and
 * navigates with id 54 and no arguments.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import com.pelnobex.campusm.activity.FragmentHolder;

final class AttendanceReportSuccessRunnable implements Runnable {
  final AttendanceReportSubmitRunnable holder;

  AttendanceReportSuccessRunnable(AttendanceReportSubmitRunnable s) {
    holder = s;
  }

  @Override
  public final void run() {
    holder.clickListener.fragment.progressDialog.dismiss();
    ((FragmentHolder) holder.clickListener.fragment.getActivity()).navigate(54, null);
  }
}
