/*
 * Thread that runs uploadPendingEvents for the service held by the given UploadCheckinTask, with
 * the model sent in place of its event's stored row.
 */
package com.pelnobex.campusm.attendanceV2.jobServices;

import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;

final class UploadCheckinThread extends Thread
{
	final UploadCheckinTask beaconTask;
	final CheckinRequestDataModel model;

	UploadCheckinThread(
			UploadCheckinTask beaconTask,
			CheckinRequestDataModel model)
	{
		this.beaconTask = beaconTask;
		this.model = model;
	}

	@Override public final void run()
	{
		UploadEventsJobService.uploadPendingEvents(this.beaconTask.service, this.model);
	}
}
