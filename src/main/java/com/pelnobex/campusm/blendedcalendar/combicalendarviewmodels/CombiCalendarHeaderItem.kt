package com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The header row of one day of the week agenda; index is the day's place in the week.
 */
class CombiCalendarHeaderItem(private val dayStart: Calendar, val index: Int) : CombiCalendarListItem {

    override val anchorTime: Calendar
        get() = dayStart

    /**
     * A new formatter on each read, as SimpleDateFormat is not thread-safe and dateFormat may
     * change in between; uses the default locale.
     */
    val title: String
        get() = SimpleDateFormat(dateFormat, Locale.getDefault()).format(dayStart.time)

    /**
     * Shared by every header item; a change shows only in titles read afterwards.
     */
    companion object {
        /** The day's format (the app's dateFormat setting). */
        var dateFormat: String = "dd/MM/yyyy"
    }
}
