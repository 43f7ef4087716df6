/*
 * Shows the intro HTML in a WebView whose page loads go through
 * AttendanceReportIntroWebViewClient, and reads the source and beacon list from the arguments into
 * fields. The step forward is left to AttendanceReportIntroClickListener, which receives this
 * fragment and so can reach those fields.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;

/**
 * First step of the attendance problem report: explains the report and passes the source page and
 * the detected beacons on to the selection step.
 */
public class AttendanceReportIntroFragment extends Fragment {

  /**
   * These key values equal AttendanceReportSelectionFragment's, so the same bundle entries can be
   * passed on to the next step unchanged.
   */
  public static String ARG_SOURCE = "_source";
  public static String ARG_DETECT_BEACON = "_detectBeacon";
  /**
   * Values a caller can put under ARG_SOURCE to say which page opened the report.
   */
  public static String SOURCE_CONFIGURATION_PROBLEM_PAGE = "CONFIGURATION_PROBLEM_PAGE";
  public static String SOURCE_FIND_ROOMS_PAGE = "FIND_ROOMS_PAGE";

  String source;
  ArrayList<String> detectedBeacons;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_attendance_report_intro, container, false);
    ((TextView) view.findViewById(R.id.tvTitle)).setText(DataHelper.getDatabaseString(getString(R.string.lp_reportProblem_with_checkin)));

    WebView webView = (WebView) view.findViewById(R.id.wvIntro);
    webView.setWebViewClient(new AttendanceReportIntroWebViewClient(this));
    webView.loadDataWithBaseURL(null, DataHelper.getDatabaseString(getString(R.string.lp_reportProblem_intro)), "text/html", "utf-8", null);

    // Without arguments, source and detectedBeacons stay null.
    if (getArguments() != null) {
      source = getArguments().getString(ARG_SOURCE);
      detectedBeacons = getArguments().getStringArrayList(ARG_DETECT_BEACON);
    }

    Button btnNext = (Button) view.findViewById(R.id.btnNext);
    btnNext.setText(DataHelper.getDatabaseString(getString(R.string.lp_next)));
    btnNext.setOnClickListener(new AttendanceReportIntroClickListener(this));
    return view;
  }
}
