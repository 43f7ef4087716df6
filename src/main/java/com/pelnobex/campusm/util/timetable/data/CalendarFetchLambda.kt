/*
 * Fetches one timetable type's calendar for a fixed start–end range and applies the result to the
 * given buckets. invoke returns nothing: it writes errors, warnings and the flag into Ref holders
 * that the caller owns. On a response, the events already stored for the range are read and their
 * notifications cancelled. The new data is then stored, each bucket's state and attendance
 * notifications are updated, and week notifications are created. If anything throws, every bucket
 * instead gets an error state stamped with the failure time.
 */
package com.pelnobex.campusm.util.timetable.data

import android.content.Context
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket
import com.pelnobex.campusm.util.timetable.bucket.CalendarState
import com.pelnobex.campusm.util.timetable.bucket.CalendarStateError
import com.pelnobex.campusm.util.timetable.main.TTStateManager
import com.pelnobex.campusm.util.timetable.services.TTService
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class CalendarFetchLambda(
    private val buckets: Collection<CalendarBucket>,
    private val service: TTService,
    private val start: Calendar,
    private val end: Calendar,
    private val errorHolder: Ref.ObjectRef<String?>,
    private val warningHolder: Ref.ObjectRef<String?>,
    private val updatedFlag: Ref.BooleanRef,
    private val context: Context,
    private val logTag: String
) {
    suspend fun invoke(timetableType: String) {

        // Runs before the request, so the catch block can reach every bucket that was marked.
        buckets.forEach { TTStateManager.markBucketFetching(it, timetableType) }
        try {
            val response = service.callRetrieveCalendarOnThread(timetableType, start, end, 0)
            // Taken once, so every bucket's state below shares the same timestamp.
            val responseTime = Calendar.getInstance().timeInMillis
            val (data, error, message, reauthRequired) = response

            // The holders are only overwritten with non-null values, so a value that is already
            // set stays when this response has none.
            if (error != null) {
                errorHolder.element = error
            }
            if (message != null) {
                warningHolder.element = message
            }
            // Only ever set to true here and never reset.
            if (reauthRequired) updatedFlag.element = true

            if (data != null) {
                // Selects the events already held for this range before the new data is added, so
                // only their notifications are cancelled.
                TTDataSelector.getEventsInRangeForCalType(TTDataRange(timetableType, start, end))
                    .also {
                        TTNotificationsManager.cancelNotificationsForGivenRange(
                            context = context,
                            calItems = it,
                        )
                    }.also {
                        Dbg.d(
                            TTDataManager.TAG,
                            "Got data for ${timetableType} start:  ${start.time} end: ${end.time}. ${data.size}"
                        )
                    }
                TTDataSelector.addEventsForCalTypeAndRange(
                    calItems = data,
                    calType = timetableType,
                    rangeStart = start,
                    rangeEnd = end,
                )
            }

            buckets.forEach { bucket ->
                val errorState = error?.let { CalendarStateError(responseTime, it) }
                TTStateManager.updateState(
                    bucket = bucket,
                    calendar = timetableType,
                    state = CalendarState(errorState, responseTime, false)
                )
                // Reads the bucket's events after the add above, so notifications reflect the new
                // data.
                TTNotificationsManager.updateAttendanceNotifications(
                    context = context,
                    bucket = bucket,
                    calType = timetableType,
                    items = TTDataSelector.getEventsInBucket(bucket),
                )
            }
            // Runs once per call, after all buckets have been handled.
            TTNotificationsManager.createV1NotificationsThroughEndOfWeek(context, timetableType)

        } catch (e: Exception) {
            // Any failure is logged and reported, and buckets marked fetching above are given an
            // error state.
            Dbg.e(logTag, "error retreiving calendar on thread", e)
            val failureTime = Calendar.getInstance().timeInMillis
            // Falls back to toString when there is no message, so a failure never leaves the
            // holder null.
            val failureMessage = e.message ?: e.toString()
            errorHolder.element = failureMessage
            buckets.forEach { bucket ->
                TTStateManager.updateState(
                    bucket = bucket,
                    calendar = timetableType,
                    state = CalendarState(CalendarStateError(failureTime, failureMessage), failureTime, false)
                )
            }
        }

    }
}
