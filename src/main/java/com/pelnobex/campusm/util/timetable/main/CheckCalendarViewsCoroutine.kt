package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.util.timetable.data.TTDataManager
import com.pelnobex.campusm.util.timetable.data.TTResponse

suspend fun checkCalendarViews(context: Context, callback: ((TTResponse) -> Unit)?) {

    // A null callback still fetches the views; the response is then discarded.
    val response = TTDataManager.fetchCalendarViews(context)
    callback?.invoke(response)

}
