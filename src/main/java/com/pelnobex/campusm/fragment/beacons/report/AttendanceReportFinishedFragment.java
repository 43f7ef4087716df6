/*
 * Inflates the report's closing page, fills its title and message from the string store, and hands
 * the Done button to AttendanceReportFinishedClickListener along with this fragment.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

/**
 * Last step of the attendance problem report: confirms the report was sent; its button closes the
 * whole report.
 */
public class AttendanceReportFinishedFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_attendance_report_finished, container, false);
    ((TextView) view.findViewById(R.id.tvTitle)).setText(DataHelper.getDatabaseString(getString(R.string.lp_reportProblem_with_checkin)));
    ((TextView) view.findViewById(R.id.tvMessage)).setText(DataHelper.getDatabaseString(getString(R.string.lp_details_submitted_successfully)));

    Button btnDone = (Button) view.findViewById(R.id.btnDone);
    btnDone.setText(DataHelper.getDatabaseString(getString(R.string.lp_done)));
    // The listener receives this fragment and acts from it; the page itself keeps no state.
    btnDone.setOnClickListener(new AttendanceReportFinishedClickListener(this));
    return view;
  }
}
