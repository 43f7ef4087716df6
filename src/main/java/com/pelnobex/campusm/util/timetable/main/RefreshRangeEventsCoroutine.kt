package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun refreshRangeEvents(
    callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?,
    context: Context,
    startCalendar: Calendar,
    endCalendar: Calendar
) {

    // The range is refreshed on the IO dispatcher; the caller waits for its result
    // A failed fetch still answers the callback, which the caller's fetch lock waits for.
    val response = try {
        CoroutineScope(Dispatchers.IO).async {

            // The pair keeps start first and end second, as the range expects.
            TTMain.refreshEventsForRange(context, Pair(startCalendar, endCalendar))

        }.await()
    } catch (e: Exception) {
        TTResponse<Collection<CalendarItem>>(error = e.toString())
    }

    // Runs in the caller's coroutine context after the IO work finishes, not on the IO dispatcher.
    callback?.invoke(response)

}

/**
 * Runs [refreshRangeEvents] as a coroutine block.
 */
class RefreshRangeEventsCoroutine(private val callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)?, private val context: Context, private val startCalendar: Calendar, private val endCalendar: Calendar) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = refreshRangeEvents(callback, context, startCalendar, endCalendar)
}
