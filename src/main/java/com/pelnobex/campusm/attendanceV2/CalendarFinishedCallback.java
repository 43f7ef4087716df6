package com.pelnobex.campusm.attendanceV2;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.util.timetable.data.TTResponse;

import java.util.Calendar;

import kotlin.jvm.functions.Function1;

/**
 * Runs when the calendar refresh finishes, releasing the refresh lock; a refresh the calendar
 * refused asks for its credentials.
 */
final class CalendarFinishedCallback implements Function1 {
	final AttendanceV2WebViewClient client;
    CalendarFinishedCallback(final AttendanceV2WebViewClient attendanceV2WebViewClient) {
		this.client = attendanceV2WebViewClient;
	}

	@Override
	public final Object invoke(Object o) {
		TTResponse response = (TTResponse) o;
		// Released before anything else so a failure in the lines below cannot leave the semaphore
		// held.
		client.refreshSemaphore.release();
		Dbg.d("AttendanceV2WebViewClient", "finish all took " + (Calendar.getInstance().getTimeInMillis() - client.lastRefreshTime));
		client.stopRefreshingCalendar();
		if (response.getReauthRequired()) {
			client.askForCalendarCredentials();
		}
		return null;
	}
}
