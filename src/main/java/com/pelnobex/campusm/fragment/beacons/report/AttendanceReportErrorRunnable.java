/*
 * Runs on the text input fragment's handler after a failed submit: it closes the progress dialog
 * the click listener opened, then shows the message in an alert with one Ok button.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.app.AlertDialog;

final class AttendanceReportErrorRunnable implements Runnable {
  final AttendanceReportSubmitRunnable holder;
  final String message;

  AttendanceReportErrorRunnable(AttendanceReportSubmitRunnable s, String m) {
    holder = s;
    message = m;
  }

  @Override
  public final void run() {
    holder.clickListener.fragment.progressDialog.dismiss();
    new AlertDialog.Builder(holder.clickListener.fragment.getActivity())
      .setMessage(message)
      .setPositiveButton("Ok", null)
      .show();
  }
}
