/*
 * Check-change listener for a RadioGroup, built with an int argument.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.widget.RadioGroup;

final class AttendanceReportRadioCheckListener implements RadioGroup.OnCheckedChangeListener {

  public AttendanceReportRadioCheckListener(int i) {
  }

  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int id) {

  }
}
