package com.pelnobex.campusm.util.timetable.services

import android.os.Bundle

/**
 * Base listener with no-op implementations of [TTServiceListenerInterface]
 * for handling the resulting data of [com.pelnobex.campusm.util.timetable.services.TTService] calls.
 */
abstract class TTWebServiceListener : TTServiceListenerInterface {
    /**
     * Receives the parsed data.
     *
     * @param data The data as map of map objects.
     */
    override fun finishedParsingData(data: Map<String, Any>?, extras: Bundle?) {}

    /**
     * By default, a request to sign in again is ignored.
     */
    override fun onReauthRequired(serviceId: String?) {}

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    override fun handleError(aErrorMessage: String?, title: String?) {}

    /**
     * Subclasses override only the callbacks they need, and every other callback stays a no-op.
     */
    override fun receiveRedirectURL(url: String?) {}

    override fun setSSOUrl(url: String) {}
}
