/*
 * Serializable bucket snapshot holding a staleness flag, a fetching flag, the last update time and
 * per-calendar states keyed by string.
 */
package com.pelnobex.campusm.util.timetable.bucket

import kotlinx.serialization.Serializable

@Serializable
data class CalendarBucketState(
    val isStale:Boolean,
    val calendars:HashMap<String,CalendarState>,
    val lastUpdated:Long,
    val fetching:Boolean
)
