/*
 * Builds the second page: Yes/No buttons from the layout and one generated radio button per
 * problem type. Each group is watched by an AttendanceReportRadioCheckListener tagged 0 or 1.
 * getCheckedIndex turns a group's checked ID back into a position, which for the problem group
 * indexes problemTypes. The source and beacon arguments are read into fields for
 * AttendanceReportSelectionClickListener, which receives this fragment.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;

/**
 * Second step of the attendance problem report: whether the problem is happening now and which
 * kind of problem it is. The problem options are made from problemTypes in order, so an option's
 * index is its problem type's index.
 */
public class AttendanceReportSelectionFragment extends Fragment {

  public static String ARG_SOURCE = "_source";
  public static String ARG_DETECT_BEACON = "_detectBeacon";

  RadioGroup yesNoGroup;
  RadioGroup problemGroup;
  String[] problemTypes;
  String source;
  ArrayList<String> detectedBeacons;

  /**
   * The index of the group's checked option among its options, or -1 when none is checked.
   */
  static int getCheckedIndex(AttendanceReportSelectionFragment fragment, RadioGroup group) {
    // With nothing checked the group's checked ID is -1, which matches no view, so the lookup
    // gives null.
    View checked = group.findViewById(group.getCheckedRadioButtonId());
    return checked == null ? -1 : group.indexOfChild(checked);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_attendance_report_selection, container, false);
    ((TextView) view.findViewById(R.id.tvTitle)).setText(DataHelper.getDatabaseString(getString(R.string.lp_reportProblem_with_checkin)));
    ((TextView) view.findViewById(R.id.tvQuestion1)).setText(DataHelper.getDatabaseString(getString(R.string.lp_isProblemHappening_now)));
    ((TextView) view.findViewById(R.id.tvQuestion2)).setText(DataHelper.getDatabaseString(getString(R.string.lp_whatKindOfProblem)));

    yesNoGroup = (RadioGroup) view.findViewById(R.id.rgYesNo);
    ((RadioButton) view.findViewById(R.id.rbYes)).setText(DataHelper.getDatabaseString(getString(R.string.lp_Yes)));
    ((RadioButton) view.findViewById(R.id.rbNo)).setText(DataHelper.getDatabaseString(getString(R.string.lp_No)));
    // The listeners receive only a group tag, 0 for this group and 1 for the problem types, not
    // the fragment.
    yesNoGroup.setOnCheckedChangeListener(new AttendanceReportRadioCheckListener(0));

    problemGroup = (RadioGroup) view.findViewById(R.id.rgProblemType);
    // The array's entries are kept as read; only the button labels go through the string store.
    problemTypes = getResources().getStringArray(R.array.attendance_report_problem_types);
    for (String problemType : problemTypes) {
      RadioButton option = new RadioButton(getActivity());
      // Each option needs its own ID, because the group reports its checked button by ID and
      // getCheckedIndex looks it up again by that ID.
      option.setId(View.generateViewId());
      option.setText(DataHelper.getDatabaseString(problemType));
      // Buttons are added in array order, so the nth added button stands for the nth problem type.
      problemGroup.addView(option);
    }
    problemGroup.setOnCheckedChangeListener(new AttendanceReportRadioCheckListener(1));

    // Without arguments, source and detectedBeacons stay null.
    if (getArguments() != null) {
      source = getArguments().getString(ARG_SOURCE);
      detectedBeacons = getArguments().getStringArrayList(ARG_DETECT_BEACON);
    }

    Button btnNext = (Button) view.findViewById(R.id.btnNext);
    btnNext.setText(DataHelper.getDatabaseString(getString(R.string.lp_next)));
    btnNext.setOnClickListener(new AttendanceReportSelectionClickListener(this));
    return view;
  }
}
