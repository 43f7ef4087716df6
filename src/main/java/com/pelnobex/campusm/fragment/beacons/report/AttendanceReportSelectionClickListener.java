/*
 * Click handler for the selection screen that checks both radio questions are answered before
 * moving on. If either group has no checked index (-1), a long toast asks for both answers.
 * Otherwise the answers, the source and the detected beacons go into a Bundle, and it navigates
 * with id 53.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class AttendanceReportSelectionClickListener implements View.OnClickListener {
  final AttendanceReportSelectionFragment fragment;

  AttendanceReportSelectionClickListener(AttendanceReportSelectionFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View view) {
    if ((AttendanceReportSelectionFragment.getCheckedIndex(fragment, fragment.yesNoGroup) == -1) || (AttendanceReportSelectionFragment.getCheckedIndex(fragment, fragment.problemGroup) == -1)) {
      Toast.makeText(fragment.getActivity(), DataHelper.getDatabaseString(fragment.getString(R.string.lp_provideAnswerFor_bothQuestions)), Toast.LENGTH_LONG).show();
    } else {
      Bundle args = new Bundle();
      args.putString(AttendanceReportTextInputFragment.ARG_SOURCE, fragment.source);
      // Index 0 of the yes/no group maps to "Y" and any other checked index maps to "N"; for
      // example, the second button (index 1) gives "N".
      args.putString(AttendanceReportTextInputFragment.ARG_CURRENT_PROBLEM, (AttendanceReportSelectionFragment.getCheckedIndex(fragment, fragment.yesNoGroup) == 0) ? "Y" : "N");
      // The checked index picks the category string from problemTypes, so the array order must
      // follow the button order in problemGroup.
      args.putString(AttendanceReportTextInputFragment.ARG_PROBLEM_CATEGORY, fragment.problemTypes[AttendanceReportSelectionFragment.getCheckedIndex(fragment, fragment.problemGroup)]);
      args.putStringArrayList(AttendanceReportTextInputFragment.ARG_DETECT_BEACON, fragment.detectedBeacons);

      ((FragmentHolder) fragment.getActivity()).navigate(53,args);
    }
  }
}
