/*
 * Fetches calendar views and calendar items by building an XML request with dom4j, sending it
 * through ServiceConnect and turning the reply map into listener calls. Each suspending call
 * creates a listener around a ResumeContinuationListener, and the coroutine resumes through that
 * listener once it gets data, an error or a re-auth request. Both calls read credentials and
 * settings for the named service from app. Both fill ServiceConnect the same way: proxy fields,
 * optional basic auth, then the service URL or a baseURL fallback. The reply is then checked in
 * order: null, fault string, returnStatus, and finally the expected response key.
 */
package com.pelnobex.campusm.util.timetable.services

import android.content.Context
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.connection.ServiceConnect
import com.pelnobex.campusm.keele.R
import com.pelnobex.campusm.util.DataHelper
import com.pelnobex.campusm.util.NetworkHelper
import com.pelnobex.campusm.util.timetable.data.TTResponse
import com.pelnobex.campusm.util.timetable.main.CalendarCache
import com.pelnobex.campusm.util.timetable.util.toServiceString
import java.util.Calendar
import java.util.HashMap
import kotlin.coroutines.suspendCoroutine
import org.dom4j.DocumentHelper
import org.dom4j.Namespace
import org.dom4j.QName

/**
 * Binds TTService to ProfileType.SIMPLE; the context may be null and is passed straight to the
 * base class.
 */
class TTSimpleService @Suppress("Deprecation") constructor(act: Context?) :
    TTService(act, TTService.ProfileType.SIMPLE) {

    /**
     * Every path through this block makes exactly one listener call before returning, and that
     * call is how the result reaches the continuation.
     */
    override suspend fun callGetCalendarViews(calendarServiceName: String): TTResponse<Collection<CalendarCache>> =
        suspendCoroutine { continuation ->
            val onResult = ResumeContinuationListener(continuation)
            val listener = CalendarViewsListener(onResult)

            val loginCredentials = app.getCredentialsForService(calendarServiceName)
            val calSettings = app.getDetailsForService(calendarServiceName)

            // Null or empty credentials skip the network call and go straight to
            // re-authentication.
            if (loginCredentials.isNullOrEmpty()) {
                listener.onReauthRequired()
                return@suspendCoroutine
            }

            val connect = ServiceConnect()

            val d = DocumentHelper.createDocument()
            val ns = Namespace("", "http://gateway.example/mobile")
            // The root element takes its name from the endpoint ("calendarViews") in a default
            // namespace, and the username and password become its children.
            val rootElement = d.addElement(QName(CalendarViewsEndpoint, ns))

            // The cast to String? lets an absent key pass null; it throws only if the stored value
            // is not a String.
            NetworkHelper.createdom4jElementWithContent(
                rootElement,
                UsernameKey,
                loginCredentials[UsernameKey] as String?
            )
            NetworkHelper.createdom4jElementWithContent(
                rootElement,
                PasswordKey,
                loginCredentials[PasswordKey] as String?
            )

            // ServiceConnect is set up field by field before callService; proxy values stay null
            // when the settings lack them.
            connect.app = app
            connect.dom4jpayload = d
            connect.proxyAddress = calSettings["proxyAddress"]
            connect.proxyKey = calSettings["proxyKey"]
            connect.proxyUrl = calSettings["proxyUrl"]
            connect.uniProxy = true

            // Basic auth is set only when both user and password are present; one of them alone
            // leaves both unset.
            if (calSettings["authUser"] != null && calSettings["authPass"] != null) {
                connect.basicAuthUser = calSettings["authUser"]
                connect.basicAuthPassword = calSettings["authPass"]
            }

            // A missing or blank serviceURL falls back to the baseURL default plus the endpoint,
            // e.g. a base B gives B/calendarViews.
            if (calSettings["serviceURL"] != null && calSettings["serviceURL"]!!.isNotBlank()) {
                connect.url = calSettings["serviceURL"]
            } else {
                connect.url = app.defaults.getProperty("baseURL") + "/" + CalendarViewsEndpoint
            }

            // callService returns the reply synchronously inside the suspendCoroutine block, as a
            // map indexed by key, or null.
            val response = connect.callService()

            if (response != null) {
                // Any faultstring, whatever its value, is reported as the generic connection error
                // from the string database.
                if (response[FaultStringKey] != null) {
                    listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_connectionError)))
                    return@suspendCoroutine
                }

                val returnStatus = response[ReturnStatusKey]
                if (returnStatus is Map<*, *>) {
                    // returnStatus is used only when it is a Map, and both casts need type and
                    // desc to be present Strings.
                    val type = returnStatus[ReturnTypeKey] as String
                    val desc = returnStatus[DescriptionKey] as String

                    if (type == TypeError) {
                        // The description is matched case-insensitively against
                        // loginRequireDescriptions, so "NOT AUTHORISED" matches. A type "E" with
                        // any other description does not return here and goes on to the
                        // calendarViewsResponse check.
                        val errorDescription = loginRequireDescriptions.any { error ->
                            error.equals(
                                desc,
                                ignoreCase = true
                            )
                        }
                        if (errorDescription) {
                            listener.onReauthRequired()
                            return@suspendCoroutine
                        }
                    } else if (type == TypeInformationError) {
                        // For type "I", the lp_Error1 database string is put in front of the raw
                        // description.
                        listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_Error1)) + desc)
                        return@suspendCoroutine
                    }
                }

                val calendarResponse = response[CalendarViewsResponseKey]
                // Success needs calendarViewsResponse to be a HashMap, and the whole response is
                // passed on, not just this entry. Any other Map type falls to the connection
                // error.
                if (calendarResponse != null && (calendarResponse is HashMap<*, *>)) {
                    listener.finishedParsingData(response)
                    return@suspendCoroutine
                } else {
                    listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_connectionError)))
                    return@suspendCoroutine
                }
            } else {
                // No answer (callService gives null): the listener reports the null results, so
                // the call ends as the items call does.
                listener.finishedParsingData(null)
            }
        }

    /**
     * Unlike callGetCalendarViews, null credentials do not stop this call; the username and
     * password elements are simply left out.
     */
    override suspend fun callRetrieveCalendarOnThread(
        calType: String,
        startDate: Calendar,
        endDate: Calendar,
        status: Int
    ): TTResponse<Collection<CalendarItem>> = suspendCoroutine { continuation ->
        val onResult = ResumeContinuationListener<Collection<CalendarItem>>(continuation)
        val listener = CalendarItemsListener(this, onResult, calType)
        // methodTag only labels the timing and error logs below.
        val methodTag = Dbg.getMethodTag(TAG, "getCalendarItems")

        val loginCredentials = app.getCredentialsForService(calType)
        val calSettings = app.getDetailsForService(calType)

        val connect = ServiceConnect()

        val d = DocumentHelper.createDocument()
        val ns = Namespace("", "http://gateway.example/mobile")
        val rootElement = d.addElement(QName(CalendarItemsEndpoint, ns))

        // Null credentials leave out both elements, while a map without those keys still adds them
        // with null content.
        if (loginCredentials != null) {
            NetworkHelper.createdom4jElementWithContent(
                rootElement,
                "username",
                loginCredentials["username"] as String?
            )
            NetworkHelper.createdom4jElementWithContent(
                rootElement,
                "password",
                loginCredentials["password"] as String?
            )
        }

        // calType is sent as given, and both dates are formatted by toServiceString.
        NetworkHelper.createdom4jElementWithContent(rootElement, "calType", calType)
        NetworkHelper.createdom4jElementWithContent(
            rootElement,
            "start",
            startDate.toServiceString()
        )
        NetworkHelper.createdom4jElementWithContent(rootElement, "end", endDate.toServiceString())

        connect.app = app
        connect.dom4jpayload = d
        connect.proxyAddress = calSettings["proxyAddress"]
        connect.proxyKey = calSettings["proxyKey"]
        connect.proxyUrl = calSettings["proxyUrl"]
        connect.uniProxy = true

        if (calSettings["authUser"] != null && calSettings["authPass"] != null) {
            connect.basicAuthUser = calSettings["authUser"]
            connect.basicAuthPassword = calSettings["authPass"]
        }

        // Here only a missing or empty serviceURL triggers the fallback, so a whitespace-only URL
        // is used as it is, unlike the isNotBlank check in the views call.
        if (calSettings.containsKey("serviceURL") && !calSettings["serviceURL"].isNullOrEmpty()) {
            connect.url = calSettings["serviceURL"]
        } else {
            connect.url = app.defaults.getProperty("baseURL") + "/retrieveCalendar"
        }


        // The timing covers only callService and is logged in milliseconds.
        val startTime = System.currentTimeMillis()
        val response = connect.callService()

        val endTime = System.currentTimeMillis()
        Dbg.d(methodTag, "Networking for $calType, done. Took: ${endTime - startTime}ms")

        // No answer (callService gives null): the listener reports the null results, so the fetch
        // ends as it does for the other profiles.
        if (response == null) {
            listener.finishedParsingData(null)
            return@suspendCoroutine
        }

        // A String faultstring reaches the listener unchanged and any other non-null value becomes
        // handleError(null); unlike the views call, there is no generic connection message.
        if (response[FaultStringKey] != null) {
            if (response[FaultStringKey] is String) {
                val errorMessage = response[FaultStringKey] as String
                listener.handleError(errorMessage)
            } else {
                listener.handleError(null)
            }
            return@suspendCoroutine
        }

        // Types "E" and "I" of a present returnStatus end the call. Type "E" asks for
        // re-authentication on a login message and shows the description otherwise. Type "I" shows
        // the raw description. Any other type continues to the response body.
        if (response[ReturnStatusKey] != null) {
            // The cast assumes a present returnStatus is a Map, whereas the views call tests with
            // is first.
            val status = (response[ReturnStatusKey] as Map<*, *>)
            val returnType: String = status[ReturnTypeKey] as String
            when (returnType) {

                // Unlike the views call, a type "E" description that is not a login message is
                // reported through getDatabaseString and ends the call.
                TypeError -> {
                    val desc: String = status[DescriptionKey] as String
                    val errorDescription = loginRequireDescriptions.any { error ->
                        error.equals(
                            desc,
                            ignoreCase = true
                        )
                    }
                    if (errorDescription) {
                        listener.onReauthRequired()
                    } else
                        listener.handleError(DataHelper.getDatabaseString(desc))
                    return@suspendCoroutine
                }

                TypeInformationError -> {
                    val desc: String = status[DescriptionKey] as String
                    listener.handleError(desc)
                    return@suspendCoroutine
                }

                "S" -> {
                }
            }
        }
        // The presence of retrieveCalendarResponse is enough to count as success, and the cast
        // requires it to be a Map. The whole response then goes to the listener, which was given
        // calType.
        if (response["retrieveCalendarResponse"] != null) {
            val strResponseData = response["retrieveCalendarResponse"] as Map<*, *>
            val calendarObj = strResponseData["calendar"]

            listener.finishedParsingData(response)
            return@suspendCoroutine
        } else {
            // A missing response key gives a fixed English message, and the whole response is
            // logged under methodTag.
            listener.handleError("Unknown error occurred")
            Dbg.e(methodTag, "unknown error parsing data: $response")
            return@suspendCoroutine
        }
    }

    override fun callGetDirectoryList(aSearchTerm: String, serviceName: String) {
    }

    override fun callAEK(url: String, sName: String) {
    }

    /**
     * Holds the string keys and fixed values shared by the request building and the reply checks
     * above.
     */
    companion object {

        //Error keys
        @Deprecated("Use XML")
        const val TypeError = "E"

        @Deprecated("Use XML")
        const val TypeInformationError = "I"

        @Deprecated("Use XML")
        const val FaultStringKey = "faultstring"

        @Deprecated("Use XML")
        const val ReturnStatusKey = "returnStatus"

        @Deprecated("Use XML")
        const val ReturnTypeKey = "type"

        @Deprecated("Use XML")
        const val DescriptionKey = "desc"

        @Deprecated("Use XML")
        const val CalendarViewsEndpoint = "calendarViews"

        @Deprecated("Use XML")
        const val CalendarItemsEndpoint = "retrieveCalendar"

        @Deprecated("Use XML")
        const val ServiceURLKey = "serviceURL"

        @Deprecated("Use XML")
        const val UsernameKey = "username"

        @Deprecated("Use XML")
        const val PasswordKey = "password"

        @Deprecated("Use XML")
        const val CalendarViewsResponseKey = "calendarViewsResponse"

        @Deprecated("Use XML")
        const val AuthUserKey = "authUser"

        @Deprecated("Use XML")
        const val AuthPassKey = "authPass"

        /**
         * The returnStatus description for type "E" is compared case-insensitively with these
         * entries; a match means re-auth instead of an error.
         */
        @Deprecated("Use XML")
        val loginRequireDescriptions = arrayOf("Not authorised", "password is empty")

        @Deprecated("Use XML")
        const val BaseURL = "http://gateway.example/mobile"

        @Deprecated("Use XML")
        const val BaseURLKey = "baseURL"

        @Deprecated("Use XML")
        const val CalendarViewKey = "calViews"
    }

    /**
     * TAG is passed to Dbg.getMethodTag; simpleName yields "TTSimpleService".
     */
    val TAG: String? = TTSimpleService::class.simpleName
}
