/*
 * Serializable record pairing an error message with the Long time it occurred.
 */
package com.pelnobex.campusm.util.timetable.bucket

import kotlinx.serialization.Serializable

@Serializable
data class CalendarStateError(val time: Long, val message: String)
