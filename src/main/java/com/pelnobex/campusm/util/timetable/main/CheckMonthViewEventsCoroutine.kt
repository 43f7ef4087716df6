package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar

suspend fun checkMonthViewEvents(
    context: Context,
    calendar: Calendar,
    callback: ((TTResponse) -> Unit)?
) {

    // Converts calendar to the month view range before checking and fetching its events.
    val response = TTMain.checkThenFetchEventsForRange(context, TTMain.getRangeForMonthView(calendar))
    callback?.invoke(response)

}
