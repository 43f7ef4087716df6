package com.pelnobex.campusm.util.timetable.data

import android.content.Context

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket
import com.pelnobex.campusm.util.timetable.bucket.rangeEnd
import com.pelnobex.campusm.util.timetable.bucket.rangeStart
import com.pelnobex.campusm.util.timetable.main.CalendarCache
import com.pelnobex.campusm.util.timetable.main.CalendarViewsCacheError
import com.pelnobex.campusm.util.timetable.main.TTStateManager
import com.pelnobex.campusm.util.timetable.services.TTServiceCreator

import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

object TTDataManager {
    val TAG = this.javaClass.simpleName

    suspend fun fetchCalendarViews(context: Context): TTResponse<Collection<CalendarCache>> {
        val log = "fetchCalendarViews"
        val logTAG = Dbg.getMethodTag(TAG, log)
        Dbg.i(logTAG, "fetching calendar views")

        val ttService = TTServiceCreator.getTTService(context)
        val calendarViews = ttService.callGetCalendarViews("CAL")
        calendarViews.data?.let { TTStateManager.updateState(it, context) }
        // A failed call still records an error state with the current time, so the views cache can
        // tell a failure apart from never having fetched.
        calendarViews.error?.let {TTStateManager.updateState(CalendarViewsCacheError(Calendar.getInstance().timeInMillis, "unkown", it))}

        Dbg.d(logTAG, "calendar views results: ${calendarViews.data?.map{it.calType}}")
        return calendarViews
    }

    suspend fun fetchEventsInBuckets(context: Context, bucketsInRange: Collection<CalendarBucket>): TTResponse<Collection<CalendarItem>> {
        val ttService = TTServiceCreator.getTTService(context)
        val log = "fetchEventsInBuckets"
        val logTAG = Dbg.getMethodTag(TAG, log)
        // Shared by the fetches of all cal types: the last error, the last redirect and whether
        // any asked to sign in again.
        val error = Ref.ObjectRef<String?>()
        val redirect = Ref.ObjectRef<String?>()
        val reauthRequired = Ref.BooleanRef()

        //extract start to end date for this group of buckets
        val rangeStart = bucketsInRange.first().rangeStart
        val rangeEnd = bucketsInRange.last().rangeEnd
        val sf = SimpleDateFormat("yyyy-MMMM-dd")
        Dbg.d(logTAG, "date range for buckets: ${sf.format(rangeStart.time)} - ${sf.format(rangeEnd.time)}")

        //get current calendar types from state manager
        val calTypes = TTStateManager.calendarTypes
        Dbg.d(logTAG,"Current cal types: $calTypes")

        //fetch events for all cals in range, in parallel, into the selector and bucket states
        val fetch = CalendarFetchLambda(bucketsInRange, ttService, rangeStart, rangeEnd, error, redirect, reauthRequired, context, logTAG)
        coroutineScope { AwaitAllLambda(calTypes) { fetch.invoke(it as String) }.invoke(this) }

        // Runs after every parallel fetch has finished, because AwaitAllLambda awaits them all, so
        // the database sees all events of the range.
        TTDataSelector.saveCalItemsToDatabase(context, TTStateManager.calendarTypes, rangeStart, rangeEnd)
        //mark buckets as fresh
        TTStateManager.markBucketsNotStale(bucketsInRange)
        //return fetched items for further processing
        return TTResponse(TTDataSelector.getEventsInRange(rangeStart, rangeEnd), error.element, redirect.element, reauthRequired.element)
    }

    /**
     * Runs f for every element concurrently and blocks the calling thread until all have finished.
     * If one call throws, runBlocking cancels the rest and the exception reaches the caller.
     */
    fun <A> Collection<A>.forEachParallel(f: suspend (A) -> Unit): Unit =
        runBlocking { map { async { f(it) } }.forEach { it.await() } }

    fun shouldUpdateCalendarViews(): Boolean = TTStateManager.isCalendarViewsStale


}
