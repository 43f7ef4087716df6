/*
 * Serializable snapshot of the timetable state: bucket states by key, the calendar-views cache
 * state, and a selection flag for each calendar key.
 */
package com.pelnobex.campusm.util.timetable.main

import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketState
import kotlinx.serialization.Serializable

@Serializable
data class TTStateModel(

    val buckets: HashMap<String, CalendarBucketState>,
    val calendarViews: CalendarViewsCacheState,
    val selectedCalendars: Map<String, Boolean>

)
