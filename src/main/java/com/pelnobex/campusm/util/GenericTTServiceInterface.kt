/*
 * Timetable service contract. The two suspend calls must run in a coroutine and return TTResponse
 * wrappers, one of calendar views and one of items between two Calendar dates; callAEK and
 * callGetDirectoryList return nothing.
 */
package com.pelnobex.campusm.util

import com.pelnobex.campusm.blendedcalendar.OnUpdateListener
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.timetable.data.TTResponse
import com.pelnobex.campusm.util.timetable.main.CalendarCache
import java.util.Calendar

/**
 * The calls every timetable service answers, whatever access it uses.
 */
interface GenericTTServiceInterface {
    fun getOnUpdateListener(): OnUpdateListener
    fun statusCodeFromCalendar(): Int
    fun callAEK(url: String, sName: String)
    fun callGetDirectoryList(aSearchTerm: String, serviceName: String)
    suspend fun callGetCalendarViews(calendarServiceName: String): TTResponse<Collection<CalendarCache>>
    suspend fun callRetrieveCalendarOnThread(calType: String, startDate: Calendar, endDate: Calendar, status: Int): TTResponse<Collection<CalendarItem>>
}
