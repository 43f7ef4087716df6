/*
 * Bridges the callback-based CMAUTH web service helper to the suspend calls of TTService under the
 * CMAUTH profile. Each call builds a fresh helper whose parsing listener hands its TTResponse to a
 * ResumeContinuationListener, which resumes the suspended coroutine.
 */
package com.pelnobex.campusm.util.timetable.services

import android.content.Context

import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.CMAUTHWebServiceHelper
import com.pelnobex.campusm.util.timetable.data.TTResponse
import com.pelnobex.campusm.util.timetable.main.CalendarCache

import java.util.Calendar

import kotlin.coroutines.suspendCoroutine

class TTCMAUTHService(act: Context) : TTService(act, TTService.ProfileType.CMAUTH_PROFILE) {

    override fun callAEK(url: String, sName: String) {
    }

    /**
     * Suspends until the listener chain resumes the continuation, and suspendCoroutine throws if
     * that continuation is resumed a second time.
     */
    override suspend fun callGetCalendarViews(calendarServiceName: String): TTResponse<Collection<CalendarCache>> {
        return suspendCoroutine { continuation ->
            val resumeListener = ResumeContinuationListener(continuation)
            val viewsListener = CalendarViewsListener(resumeListener)
            CMAUTHWebServiceHelper(viewsListener, app).callCMAUTHGetCalendar(calendarServiceName)
        }
    }

    override fun callGetDirectoryList(aSearchTerm: String, serviceName: String) {
    }

    override suspend fun callRetrieveCalendarOnThread(calType: String, startDate: Calendar, endDate: Calendar, status: Int): TTResponse<Collection<CalendarItem>> {
        return suspendCoroutine { continuation ->
            val resumeListener = ResumeContinuationListener(continuation)
            // The items listener also takes this service and calType, and the Calendar bounds
            // reach the helper without conversion.
            val itemsListener = CalendarItemsListener(this, resumeListener, calType)
            CMAUTHWebServiceHelper(itemsListener, app)
                .callCMAUTHRetrieveCalendarOnThread(calType, startDate, endDate, status)
        }
    }
}
