package com.pelnobex.campusm.util.timetable.services

import android.os.Bundle

interface TTServiceListenerInterface {
    /**
     * Called when parsing has finished
     * @param data map containing the parsed data
     */
    fun finishedParsingData(data: Map<String, Any>?) = finishedParsingData(data, null)

    /**
     * Called when parsing has finished, sending back a bundle too
     * @param data map containing the parsed data
     * @param extras bundle passed back along with the data
     */
    fun finishedParsingData(data: Map<String, Any>?, extras: Bundle?)

    /**
     * serviceAccessId may be null when the caller has no specific service to re-authorise.
     */
    fun onReauthRequired(serviceAccessId: String?)
    /**
     * The no-argument form forwards null.
     */
    fun onReauthRequired() = onReauthRequired(null)
    /**
     * title defaults to null when only a message is given.
     */
    fun handleError(aErrorMessage: String?, title: String? = null)
    fun setSSOUrl(url: String)
    fun receiveRedirectURL(url: String?)
}
