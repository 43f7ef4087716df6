package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar

suspend fun refreshWeekViewEvents(
    context: Context,
    calendar: Calendar,
    callback: ((TTResponse) -> Unit)?
) {

    // Mirrors checkWeekViewEvents but goes through the refresh call instead of the check.
    val response = TTMain.refreshEventsForWeekView(context, calendar)
    callback?.invoke(response)

}
