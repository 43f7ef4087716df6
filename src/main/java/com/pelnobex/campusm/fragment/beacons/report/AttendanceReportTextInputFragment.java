/*
 * Final input step of the attendance report flow. It asks for the class name, the room name and
 * extra details, and fills in the first two from the first active timetable item when one exists.
 * The arguments from the selection step (source, yes/no answer, category, beacon list) are kept in
 * fields that the submit click listener reads along with the text inputs. The handler and
 * progressDialog fields are shared with that listener and the runnables it starts, which use them
 * to report back on the UI thread.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceReportTextInputFragment extends Fragment {
  /**
   * These fields are package-private so AttendanceReportTextInputClickListener can read the typed
   * text directly.
   */
  EditText eventNameInput;
  EditText eventPlaceInput;
  EditText problemDetailInput;

  public static String BACKSTACK_TAG = "_AttendanceReportTextInputFragment";
  public static String ARG_SOURCE = "_source";
  public static String ARG_CURRENT_PROBLEM = "_currentProblem";
  public static String ARG_PROBLEM_CATEGORY = "_problemType";
  public static String ARG_DETECT_BEACON = "_detectBeacon";

  String source;
  String currentProblem;
  String problemCategory;
  /**
   * Holds the room address from the first active timetable item, or "" when there is none. It is
   * sent in the payload separately from the place field, even if the user edits that field.
   */
  String locationAddress;
  ArrayList detectBeaconList;

  Handler handler;
  ProgressDialog progressDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_attendance_report_text_input, container, false);
    TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
    tvTitle.setText(DataHelper.getDatabaseString(getString(R.string.lp_reportProblem_with_checkin)));

    TextView tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);
    tvSubTitle.setText(DataHelper.getDatabaseString((getString(R.string.lp_pleaseTellUs_aboutProblem))));

    TextView tvQuestion1 = (TextView)view.findViewById(R.id.tvQuestion1);
    tvQuestion1.setText(DataHelper.getDatabaseString(getString(R.string.lp_nameOfClass_youCouldNotCheckin)));
    eventNameInput = (EditText) view.findViewById(R.id.etEventName);
    TextView tvQuestion2 = (TextView)view.findViewById(R.id.tvQuestion2);
    tvQuestion2.setText(DataHelper.getDatabaseString(getString(R.string.lp_nameOfRoom_youCouldNotCheckin)));
    eventPlaceInput = (EditText) view.findViewById(R.id.etEventPlace);
    TextView tvQuestion3 = (TextView)view.findViewById(R.id.tvQuestion3);
    tvQuestion3.setText(DataHelper.getDatabaseString(getString(R.string.lp_provide_additional_details)));
    problemDetailInput = (EditText) view.findViewById(R.id.etProblemDetail);

    // The timetable lookup needs the activity's application, so it runs only while the fragment is
    // attached; otherwise the inputs get no prefill or hints and locationAddress stays null.
    if(isAdded()) {
      cmApp app = (cmApp) getActivity().getApplication();
      ArrayList<HashMap<String, String>> dbItems = app.dh.getActiveTimetableItems();

      if(dbItems != null && dbItems.size()>0){
        HashMap<String, String> item = dbItems.get(0); // only the first active event is used
        eventNameInput.setText(item.get("desc1"));
        eventPlaceInput.setText(item.get("locAdd1"));
        locationAddress = item.get("locAdd1");
      }else {
        eventNameInput.setHint(DataHelper.getDatabaseString(getString(R.string.lp_eventName)));
        eventPlaceInput.setHint(DataHelper.getDatabaseString(getString(R.string.lp_eventPlace)));
        locationAddress = "";
      }
    }


    // Get arguments
    if(getArguments() != null) {
      source = getArguments().getString(ARG_SOURCE);
      currentProblem = getArguments().getString(ARG_CURRENT_PROBLEM);
      problemCategory = getArguments().getString(ARG_PROBLEM_CATEGORY);
      detectBeaconList = getArguments().getStringArrayList(ARG_DETECT_BEACON);
    }

    // The handler is created here, on the thread running onCreateView, so runnables posted from
    // the submit thread run on this thread.
    handler = new Handler();

    // Setup listeners
    Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
    btnSubmit.setOnClickListener(new AttendanceReportTextInputClickListener(this));


    return view;
  }

}
