/*
 * Both calendar callbacks do nothing. AttendanceV2Fragment registers this listener in onCreate and
 * removes it in onDestroy.
 */
package com.pelnobex.campusm.attendanceV2;

import com.pelnobex.campusm.cmApp;

final class CalendarRetrieveListener extends cmApp.OnRetrieveCalendarRequestComplete {
    CalendarRetrieveListener() {
        super();
    }

    @Override
    public final void onRetrieveCalendarStarted() {
    }

    @Override
    public final void onRetrieveCalendarComplete() {
    }
}
