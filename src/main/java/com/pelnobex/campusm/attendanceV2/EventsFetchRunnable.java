/*
 * Drives the shared events-fetching flag on AttendanceV2Fragment. Mode 0 marks a fetch as started
 * and redraws the screen only if none was already running. Other modes mark it finished, stamp the
 * update time and redraw the student or lecturer screen by user type; for students they also start
 * caching check-in history.
 */
package com.pelnobex.campusm.attendanceV2;

import com.pelnobex.campusm.attendanceV2.jobServices.CheckinHistoryCacher;

final class EventsFetchRunnable implements Runnable {
    public final int mode;
	final AttendanceV2WebViewClient client;
	public EventsFetchRunnable(final AttendanceV2WebViewClient attendanceV2WebViewClient, int mode) {
		this.mode = mode;
        this.client = attendanceV2WebViewClient;
	}

	@Override
	public final void run() {
        switch(mode) {
            case 0: {
                if(!AttendanceV2Fragment.eventsFetching) {
                    AttendanceV2Fragment.eventsFetching = true;
                    client.updateScreen();
                }
                break;
            }
            default: {
                AttendanceV2Fragment.eventsFetching = false;
                AttendanceV2Fragment.eventsLastUpdated = System.currentTimeMillis();
                // Any user type other than "student" gets the lecturer screen, and a null userType
                // throws here.
                if(client.userType.equals("student")) {
                    client.updateStudentScreen();
                    if(!AttendanceV2Fragment.eventsFetching) {
                        CheckinHistoryCacher cacher = new CheckinHistoryCacher(client.app);
                        cacher.execute();
                    }
                } else {
                    client.updateLecturerScreen();
                }
                break;
            }
                }
	}
}
