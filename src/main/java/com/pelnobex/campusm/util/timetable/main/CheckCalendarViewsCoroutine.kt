/*
 * Fetches the calendar views through TTDataManager and passes the TTResponse to an optional
 * callback. The class wraps that call as a suspend block that takes a CoroutineScope, so it can be
 * stored and run later.
 */
package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import com.pelnobex.campusm.util.timetable.data.TTDataManager
import com.pelnobex.campusm.util.timetable.data.TTResponse

suspend fun checkCalendarViews(context: Context, callback: ((TTResponse<Collection<CalendarCache>>) -> Unit)?) {

    val response = TTDataManager.fetchCalendarViews(context)
    // A null callback means the fetch still runs but its result is discarded.
    callback?.invoke(response)

}

/**
 * Runs [checkCalendarViews] as a coroutine block.
 */
class CheckCalendarViewsCoroutine(private val context: Context, private val callback: ((TTResponse<Collection<CalendarCache>>) -> Unit)?) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; the block just delegates.
     */
    override suspend fun invoke(scope: CoroutineScope) = checkCalendarViews(context, callback)
}
