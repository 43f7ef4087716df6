/*
 * Serializable record holding a calendar type string and its desc.
 */
package com.pelnobex.campusm.util.timetable.main

import kotlinx.serialization.Serializable

@Serializable
data class CalendarCache(
    val calType: String,
    val desc: String,
)
