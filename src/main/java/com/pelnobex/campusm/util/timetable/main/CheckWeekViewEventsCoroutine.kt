package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.util.timetable.data.TTResponse
import java.util.Calendar

suspend fun checkWeekViewEvents(
    context: Context,
    calendar: Calendar,
    callback: ((TTResponse) -> Unit)?
) {

    // Calendar is passed as is; a null callback discards the response.
    val response = TTMain.checkEventsForWeekView(context, calendar)
    callback?.invoke(response)

}
