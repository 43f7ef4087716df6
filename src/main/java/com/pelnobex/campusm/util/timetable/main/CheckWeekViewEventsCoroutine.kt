/*
 * Checks the events for the week view that contains the given Calendar and reports the TTResponse
 * through an optional callback. The class packages the call as a reusable suspend block that takes
 * a CoroutineScope.
 */
package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.calendar.CalendarItem
import kotlinx.coroutines.CoroutineScope
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar

suspend fun checkWeekViewEvents(
    context: Context,
    calendar: Calendar,
    callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?
) {

    // Unlike the month variant, no range is computed here; the Calendar goes straight to TTMain.
    val response = TTMain.checkEventsForWeekView(context, calendar)
    callback?.invoke(response)

}

/**
 * Runs [checkWeekViewEvents] as a coroutine block.
 */
class CheckWeekViewEventsCoroutine(private val context: Context, private val calendar: Calendar, private val callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the block forwards its stored arguments.
     */
    override suspend fun invoke(scope: CoroutineScope) = checkWeekViewEvents(context, calendar, callback)
}
