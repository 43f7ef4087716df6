package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun refreshRangeEvents(
    callback: ((TTResponse) -> Unit)?,
    context: Context,
    startCalendar: Calendar,
    endCalendar: Calendar
) {

    // The range is refreshed on the IO dispatcher; the caller waits for its result
    val response = CoroutineScope(Dispatchers.IO).async {

        // The pair keeps start first and end second, as the range expects.
        TTMain.refreshEventsForRange(context, Pair(startCalendar, endCalendar))

    }.await()

    // Runs in the caller's coroutine context after the IO work finishes, not on the IO dispatcher.
    callback?.invoke(response)

}
