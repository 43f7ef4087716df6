/*
 * Builds and sends a type-1, online check-in for one event on behalf of a student. Event details
 * come from the constructor and from parsing the event URL, and account details come from the
 * client's app. Five fields are packed into ContentValues as HMAC data, then the request is sent
 * through CheckinRequest and the reply's CheckinReturnStatus map is read for its type.
 */
package com.pelnobex.campusm.attendanceV2;

import android.content.ContentValues;

import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequest;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.attendanceV2.util.AttendanceURLHelper;
import com.pelnobex.campusm.util.DateHelper;

import java.util.HashMap;

final class CheckinSubmitRunnable implements Runnable {

	final AttendanceV2WebViewClient client;
    final String eventRef;
    final String studentPersonId;
    final String eventDesc;
    final String url;
    final String userEmail;
    final String absenceReason;
	CheckinSubmitRunnable(final AttendanceV2WebViewClient attendanceV2WebViewClient, String eventRef, String studentPersonId, String eventDesc, String url, String userEmail, String absenceReason) {
		this.client = attendanceV2WebViewClient;
        this.eventRef = eventRef;
        this.studentPersonId = studentPersonId;
        this.eventDesc = eventDesc;
        this.url = url;
        this.userEmail = userEmail;
        this.absenceReason = absenceReason;
	}

	@Override
	public final void run() {
		CheckinRequestDataModel checkinRequestDataModel = new CheckinRequestDataModel();
		checkinRequestDataModel.setPersonId(client.app.personId);
		checkinRequestDataModel.setPassword(client.app.password);
		checkinRequestDataModel.setEventRef(eventRef);
		checkinRequestDataModel.setStudentPersonId(studentPersonId);
		checkinRequestDataModel.setEventDesc(eventDesc);
		checkinRequestDataModel.setDesc1(AttendanceURLHelper.getEventDesc1(url));
		checkinRequestDataModel.setEventStart(AttendanceURLHelper.getEventStartDateFromUrl(url));
		checkinRequestDataModel.setEventEnd(AttendanceURLHelper.getEventEndDateFromUrl(url));
		// Location code and location reference are both filled from the same locCode value parsed
		// from the URL.
		checkinRequestDataModel.setLocCode(AttendanceURLHelper.getEventLocCodeFromUrl(url));
		checkinRequestDataModel.setLocationRef(AttendanceURLHelper.getEventLocCodeFromUrl(url));
		checkinRequestDataModel.setUserEmail(userEmail);
		checkinRequestDataModel.setCheckInType("1");
		checkinRequestDataModel.setIsOffline("false");

		// A null or empty reason is not set here, so the check-in goes out without one.
		if (absenceReason != null && !absenceReason.equals("")) {
			checkinRequestDataModel.setAbsenceReason(absenceReason);
		}
		// One timestamp string is taken and used both in the HMAC values and as the request
		// timestamp, so the two always match; device time below is read from the clock again.
		String timeString = String.valueOf(System.currentTimeMillis());
		ContentValues values = new ContentValues();
		values.put("personId", client.app.personId);
		values.put("eventRef", eventRef);
		values.put("locCode", AttendanceURLHelper.getEventLocCodeFromUrl(url));
		values.put("checkinType", "1");
		values.put("timeStamp", timeString);

		checkinRequestDataModel.setDataForHMAC(values);
		checkinRequestDataModel.setTimeStamp(timeString);
		checkinRequestDataModel.setDeviceId(client.app.deviceToken);
		checkinRequestDataModel.setDeviceTime(DateHelper.getTimeStamp(System.currentTimeMillis()));

		CheckinRequest request = new CheckinRequest();
		// The reply is read as a map, and CheckinReturnStatus holds a nested map whose type entry
		// is cast to a string.
		HashMap<String, Object> checkinstatus = request.getServiceConnectInstanceForCheckin(checkinRequestDataModel, client.app).callService();
		if (checkinstatus.containsKey("CheckinReturnStatus")) {
			HashMap<String, Object> check_in_return_status_map = (HashMap<String, Object>) checkinstatus.get("CheckinReturnStatus");
			if (check_in_return_status_map.containsKey("type")) {
				String checkinStatusType = (String) check_in_return_status_map.get("type");

				if (checkinStatusType.equals("S")) {

				}
			}
		}
	}
}
