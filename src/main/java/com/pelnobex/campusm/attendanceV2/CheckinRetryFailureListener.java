/*
 * When a location task fails, the check-in is retried by handing the model straight to the
 * client's handleCheckinRequest. The original failure is not logged; only an exception thrown by
 * the retry is caught and logged, so it does not reach the caller.
 */
package com.pelnobex.campusm.attendanceV2;

import com.google.android.gms.tasks.OnFailureListener;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;

final class CheckinRetryFailureListener implements OnFailureListener {
	final AttendanceV2WebViewClient client;
    final CheckinRequestDataModel model;
	CheckinRetryFailureListener(final AttendanceV2WebViewClient attendanceV2WebViewClient, CheckinRequestDataModel model) {
		this.client = attendanceV2WebViewClient;
        this.model = model;
	}

	@Override
	public final void onFailure(Exception e) {
		try {
			client.handleCheckinRequest(model);
		} catch (Exception ee) {
			Dbg.e("AttendanceV2WebViewClient:checkLocationSettingAndHandleCheckin", "Error in checkLocationSettingAndHandleCheckin", ee);
		}
	}
}
