package com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels

import java.util.Calendar

/**
 * A row of the week agenda; rows are in the order of their anchor times.
 */
interface CombiCalendarListItem {
    /**
     * Rows sort by this; a header's value is the start of its day.
     */
    val anchorTime: Calendar
}
