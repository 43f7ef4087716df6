/*
 * Bridges the callback-based OAuth web service helper to the suspend calls of TTService under the
 * SSO profile, sending the token kept from construction with every request. As in the CMAUTH
 * variant, each call wires a parsing listener to a ResumeContinuationListener and suspends until
 * that listener resumes it.
 */
package com.pelnobex.campusm.util.timetable.services

import android.content.Context

import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.OAuthWebServiceHelper
import com.pelnobex.campusm.util.timetable.data.TTResponse
import com.pelnobex.campusm.util.timetable.main.CalendarCache
import com.pelnobex.campusm.util.timetable.util.toServiceString

import java.util.Calendar

import kotlin.coroutines.suspendCoroutine

class TTOAuthService(act: Context?, val token: String?, serviceAccessId: String?) :
    TTService(act, TTService.ProfileType.SSO_PROFILE) {

    override fun callAEK(url: String, sName: String) {
    }

    override suspend fun callGetCalendarViews(calendarServiceName: String): TTResponse<Collection<CalendarCache>> {
        return suspendCoroutine { continuation ->
            val resumeListener = ResumeContinuationListener(continuation)
            val viewsListener = CalendarViewsListener(resumeListener)
            // The service name sent here is always the literal "CAL", together with the stored
            // token.
            OAuthWebServiceHelper(viewsListener, app).callOAuthGetCalendar("CAL", token)
        }
    }

    override fun callGetDirectoryList(aSearchTerm: String, serviceName: String) {
    }

    override suspend fun callRetrieveCalendarOnThread(calType: String, startDate: Calendar, endDate: Calendar, status: Int): TTResponse<Collection<CalendarItem>> {
        return suspendCoroutine { continuation ->
            val resumeListener = ResumeContinuationListener(continuation)
            val itemsListener = CalendarItemsListener(this, resumeListener, calType)
            // calType fills both of the first two arguments, and the bounds are turned into
            // strings with toServiceString before sending; a null token is passed on as it is.
            OAuthWebServiceHelper(itemsListener, app).callOAuthRetrieveCalendar(
                calType,
                calType,
                startDate.toServiceString(),
                endDate.toServiceString(),
                status,
                token
            )
        }
    }
}
