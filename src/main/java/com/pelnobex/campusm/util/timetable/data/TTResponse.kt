package com.pelnobex.campusm.util.timetable.data

/**
 * Result of a timetable service call.
 * data is the type expected from the data endpoint.
 */
data class TTResponse<out T>(
        val data: T? = null,
        val error: String? = null,
        val redirect: String? = null,
        val reauthRequired: Boolean = false
)
