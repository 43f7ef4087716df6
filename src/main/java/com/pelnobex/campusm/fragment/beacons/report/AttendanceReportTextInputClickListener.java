/*
 * Submit handler for the text input screen. When offline, it shows a long toast. When online, it
 * gathers the fragment's arguments, the three text fields and the stored location address into an
 * AttendanceReportPayloadHelper. It then shows a non-cancelable progress dialog and starts a new
 * thread that runs AttendanceReportSubmitRunnable. That runnable later dismisses the dialog
 * through the fragment's progressDialog field, so the field is set here before the thread starts.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

final class AttendanceReportTextInputClickListener implements View.OnClickListener {
  final AttendanceReportTextInputFragment fragment;

  AttendanceReportTextInputClickListener(AttendanceReportTextInputFragment f) {
    fragment = f;
  }

  @Override
  public final void onClick(View currentView) {
    if(!NetworkHelper.isNetworkConnected(fragment.getActivity())) {
      Toast.makeText(fragment.getActivity(),
        DataHelper.getDatabaseString(fragment.getString(R.string.lp_mustBeOnline_toReportProblem)), Toast.LENGTH_LONG).show();
    } else {
      cmApp app = (cmApp) fragment.getActivity().getApplication();
      // The text fields are read here on the UI thread, before the background thread starts, so
      // the worker never touches the EditText views.
      AttendanceReportPayloadHelper payloadHelper = new AttendanceReportPayloadHelper(app,
        fragment.currentProblem, fragment.source, fragment.problemCategory, fragment.eventPlaceInput.getText().toString(),
        fragment.locationAddress, fragment.eventNameInput.getText().toString(), fragment.problemDetailInput.getText().toString(),
        fragment.detectBeaconList
      );

      if(NetworkHelper.isNetworkConnected(fragment.getActivity())) {
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setTitle(DataHelper.getDatabaseString(fragment.getString(R.string.lp_submitting)));
        fragment.progressDialog.setMessage(DataHelper.getDatabaseString(fragment.getString(R.string.lp_pleaseWait)));
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();
        Thread handle = new Thread(new AttendanceReportSubmitRunnable(this, payloadHelper, app));
        handle.start();
      }
    }
  }
}
