/*
 * Closes the check-in dialog and then decides how the check-in goes on. If the model needs beacons
 * or GPS, the status is reset to "none" and the student screen is redrawn; otherwise the check-in
 * request is handed to the client at once.
 */
package com.pelnobex.campusm.attendanceV2;

import android.content.DialogInterface;

import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;

final class CheckinDialogClickListener implements DialogInterface.OnClickListener {
	final AttendanceV2WebViewClient client;
    final CheckinRequestDataModel model;
	CheckinDialogClickListener(final AttendanceV2WebViewClient attendanceV2WebViewClient, CheckinRequestDataModel model) {
		this.client = attendanceV2WebViewClient;
        this.model = model;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		if (model.isBeaconsRequired() || model.isGpsRequired()) {
			client.dataHelper.updateCheckinStatusForStudent(model,"none");
			client.updateStudentScreen();
		} else {
			client.handleCheckinRequest(model);
		}
	}
}
