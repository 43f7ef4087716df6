/*
 * Wraps one check-in model so UploadEventsJobService can upload it, along with all other pending
 * rows, on a new thread after a URL-triggered check-in.
 */
package com.pelnobex.campusm.attendanceV2.jobServices;

import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;

final class UploadCheckinRunnable implements Runnable
{
	final UploadEventsJobService service;
	final CheckinRequestDataModel model;

	UploadCheckinRunnable(
			UploadEventsJobService service,
			CheckinRequestDataModel model)
	{
		this.service = service;
		this.model = model;
	}

	@Override public final void run()
	{
		UploadEventsJobService.uploadPendingEvents(this.service, this.model);
	}
}
