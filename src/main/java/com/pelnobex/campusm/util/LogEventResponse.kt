/*
 * Holds the result of a log event call: a success flag and two messages.
 */
package com.pelnobex.campusm.util

data class LogEventResponse (
    val errorMsg: String?,
    val success: Boolean,
    val message: String
)
