package com.pelnobex.campusm.util.timetable.util

import com.pelnobex.campusm.util.timetable.data.TTResponse

/**
 * Callback through which the services hand back a response.
 */
interface TTResponseListener<T> {
    /**
     * T is the response's data type; calls that return no data use TTResponse<Void>.
     */
    fun onComplete(response: TTResponse<T>)
}
