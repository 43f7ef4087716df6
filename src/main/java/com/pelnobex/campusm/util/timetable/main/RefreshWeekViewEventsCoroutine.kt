/*
 * Refreshes the week view's events for the given Calendar and passes the TTResponse to an optional
 * callback. The class wraps this as a suspend block that takes a CoroutineScope.
 */
package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.calendar.CalendarItem
import kotlinx.coroutines.CoroutineScope
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar

suspend fun refreshWeekViewEvents(
    context: Context,
    calendar: Calendar,
    callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?
) {

    // Unlike refreshRangeEvents, there is no try/catch here, so if this call throws, the callback
    // is not invoked.
    val response = TTMain.refreshEventsForWeekView(context, calendar)
    callback?.invoke(response)

}

/**
 * Runs [refreshWeekViewEvents] as a coroutine block.
 */
class RefreshWeekViewEventsCoroutine(private val context: Context, private val calendar: Calendar, private val callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = refreshWeekViewEvents(context, calendar, callback)
}
