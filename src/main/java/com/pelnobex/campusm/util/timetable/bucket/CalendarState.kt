/*
 * Serializable per-calendar status holding a nullable last error, the last update time and a
 * fetching flag.
 */
package com.pelnobex.campusm.util.timetable.bucket

import kotlinx.serialization.Serializable

@Serializable
data class CalendarState(
    val lastError:CalendarStateError?,
    val lastUpdated:Long,
    val fetching:Boolean
)
