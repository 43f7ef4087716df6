package com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels

import android.content.Context
import com.pelnobex.campusm.blendedcalendar.CombiCalendarHelper
import com.pelnobex.campusm.calendar.CalendarItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * An event row of the week agenda: its times, title (desc1), location and the colour of its
 * calendar. index is its place in the day, sectionId the day's header index.
 */
class EventItem(context: Context, val calendarItem: CalendarItem, val index: Int, val sectionId: Int) : CombiCalendarListItem {

    /**
     * Looked up once per item, so a changed calendar colour shows only in items built later.
     */
    val color: Int = CombiCalendarHelper.getCalendarColor(context, calendarItem.calendarName)

    /**
     * A new Calendar on each read; changing it does not touch calendarItem.start.
     */
    override val anchorTime: Calendar
        get() = Calendar.getInstance().apply { time = calendarItem.start }

    val date: String
        get() {
            val format = SimpleDateFormat(dateFormat, Locale.getDefault())
            // With HH:mm this gives, for example, 09:00 - 10:30; only times are shown, so an event
            // ending on another day shows no date.
            return format.format(calendarItem.start) + " - " + format.format(calendarItem.end)
        }

    val title: String
        get() = calendarItem.desc1

    /**
     * Empty text, never null, when the item has no location.
     */
    val description: String
        get() = calendarItem.locAdd1 ?: ""

    companion object {
        /** The time format (the app's calendarTimeFormat setting). */
        var dateFormat: String = "HH:mm"
    }
}
