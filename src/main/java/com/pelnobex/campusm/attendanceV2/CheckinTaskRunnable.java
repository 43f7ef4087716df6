/*
 * Runs a check-in for the given model by passing it, with the client, to the client's static
 * executeCheckinRequest, so that the work can be posted as a Runnable.
 */
package com.pelnobex.campusm.attendanceV2;

import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;

final class CheckinTaskRunnable implements Runnable {
	final AttendanceV2WebViewClient client;
    final CheckinRequestDataModel model;
	CheckinTaskRunnable(final AttendanceV2WebViewClient attendanceV2WebViewClient, CheckinRequestDataModel model) {
		this.client = attendanceV2WebViewClient;
		this.model = model;
	}

	@Override
	public final void run() {
		AttendanceV2WebViewClient.executeCheckinRequest(client, model);
	}
}
