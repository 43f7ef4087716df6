/*
 * Builds a LogEventResponse from a JSON object. Each of errorMsg, message and success must be
 * present, or getString or getBoolean throws JSONException.
 */
package com.pelnobex.campusm.util

import org.json.JSONException
import org.json.JSONObject

object LogEventResponseParseHelper {
    @Throws(JSONException::class)
    fun parseFromJSON(json: JSONObject): LogEventResponse {
        val errorMsg = json.getString("errorMsg")
        val message = json.getString("message")
        val success = json.getBoolean("success")
        return LogEventResponse(
            errorMsg,
            success,
            message
        )
    }
}
