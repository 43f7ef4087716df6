/*
 * Serves the SSO profile by handing each calendar request to an SSOWebServiceHelper instead of
 * building the request itself. Each suspending call creates the same listener types as the simple
 * profile around a ResumeContinuationListener. The result reaches the continuation only through
 * the listener given to the helper.
 */
package com.pelnobex.campusm.util.timetable.services

import android.content.Context
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.SSOWebServiceHelper
import com.pelnobex.campusm.util.timetable.data.TTResponse
import com.pelnobex.campusm.util.timetable.main.CalendarCache
import com.pelnobex.campusm.util.timetable.util.toServiceString
import java.util.Calendar
import kotlin.coroutines.suspendCoroutine

class TTSsoService(act: Context?) : TTService(act, TTService.ProfileType.SSO_PROFILE) {
    override fun callAEK(url: String, sName: String) {
    }

    override fun callGetDirectoryList(aSearchTerm: String, serviceName: String) {
    }

    override suspend fun callRetrieveCalendarOnThread(
        calType: String,
        startDate: Calendar,
        endDate: Calendar,
        status: Int
    ): TTResponse<Collection<CalendarItem>> =
        suspendCoroutine { continuation ->
            val onResult = ResumeContinuationListener<Collection<CalendarItem>>(continuation)
            val listener = CalendarItemsListener(this, onResult, calType)

            val h = SSOWebServiceHelper(listener, app)
            // calType fills the first two arguments and status is passed through; the dates use
            // the same toServiceString format as the simple profile.
            h.callSSORetrieveCalendarOnThread(
                calType,
                calType,
                startDate.toServiceString(),
                endDate.toServiceString(),
                status
            )
        }

    override suspend fun callGetCalendarViews(calendarServiceName: String): TTResponse<Collection<CalendarCache>> =
        suspendCoroutine { continuation ->
            val onResult = ResumeContinuationListener(continuation)
            // The views result goes through CalendarViewsListener, just as in TTSimpleService.
            val listener = CalendarViewsListener(onResult)

            val h = SSOWebServiceHelper(listener, app)
            h.callSSOGetCalendar(calendarServiceName)
        }
}
