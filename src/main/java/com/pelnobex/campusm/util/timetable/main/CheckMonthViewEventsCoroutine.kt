/*
 * Loads the events for the month that the given Calendar falls in and passes the TTResponse to an
 * optional callback. The class wraps this as a suspend block that takes a CoroutineScope, so it
 * can be run later.
 */
package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.calendar.CalendarItem
import kotlinx.coroutines.CoroutineScope
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar

suspend fun checkMonthViewEvents(
    context: Context,
    calendar: Calendar,
    callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?
) {

    // The Calendar is first turned into a range by TTMain.getRangeForMonthView. The events call
    // receives only that range.
    val response = TTMain.checkThenFetchEventsForRange(context, TTMain.getRangeForMonthView(calendar))
    callback?.invoke(response)

}

/**
 * Runs [checkMonthViewEvents] as a coroutine block.
 */
class CheckMonthViewEventsCoroutine(private val context: Context, private val calendar: Calendar, private val callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; the block only forwards the stored context, calendar and
     * callback.
     */
    override suspend fun invoke(scope: CoroutineScope) = checkMonthViewEvents(context, calendar, callback)
}
