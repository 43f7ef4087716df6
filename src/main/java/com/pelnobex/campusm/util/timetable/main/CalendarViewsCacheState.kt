/*
 * Serializable snapshot of the cached calendars, together with update timing, a staleness flag and
 * an optional last error.
 */
package com.pelnobex.campusm.util.timetable.main

import kotlinx.serialization.Serializable

@Serializable
data class CalendarViewsCacheState(
    val lastUpdate:Long,
    val lastError:CalendarViewsCacheError?,
    val refreshFrequency:Long,
    val calendars:Collection<CalendarCache>,
    val isStale:Boolean
)
