/*
 * Background job that sends the attendance report and posts the outcome back. It builds a dom4j
 * payload, calls the service at the addonURL default plus "/checkInProblem", and inspects
 * returnStatus in the result map. Each outcome is posted to the fragment's handler, so the dialog
 * and navigation run on the handler's thread.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

import org.dom4j.Document;

final class AttendanceReportSubmitRunnable implements Runnable {
  final AttendanceReportTextInputClickListener clickListener;
  final AttendanceReportPayloadHelper payloadHelper;
  final cmApp app;

  AttendanceReportSubmitRunnable(AttendanceReportTextInputClickListener t, AttendanceReportPayloadHelper a, cmApp c) {
    clickListener = t;
    payloadHelper = a;
    app = c;
  }

  @Override
  public final void run() {
    ServiceConnect service = new ServiceConnect();
    FragmentActivity activity = clickListener.fragment.getActivity();
    Document payload = payloadHelper.generatePayload(activity);
    service.app = this.app;
    service.dom4jpayload = payload;
    // service.app must be set first, because the URL is read from that app's defaults.
    service.url = service.app.defaults.getProperty("addonURL") + "/checkInProblem";
    HashMap result = service.callService();
    // With no result or no returnStatus in it, an error is posted so the non-cancelable progress
    // dialog is closed.
    if(result != null && result.get("returnStatus") != null) {
      // A returnStatus type of "E" means the server reported an error, and its desc text is shown;
      // any other type counts as success.
      if(((HashMap) result.get("returnStatus")).get("type").equals("E")) {
        String error = (String) ((HashMap) result.get("returnStatus")).get("desc");

        clickListener.fragment.handler.post(new AttendanceReportErrorRunnable(this, error));
      } else {
        clickListener.fragment.handler.post(new AttendanceReportSuccessRunnable(this));
      }
    } else {
      clickListener.fragment.handler.post(new AttendanceReportErrorRunnable(this, DataHelper.getDatabaseString(app.getString(R.string.lp_problem_submitting_details))));
    }
  }
}
