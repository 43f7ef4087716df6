/*
 * Routes the app's timetable requests either to stored events or to network fetches. A date range
 * is split into buckets by CalendarBucketUtil, and TTStateManager reports whether those buckets
 * are stale. Stale ranges are fetched by bucket through TTDataManager, while other ranges are read
 * from storage through TTDataSelector. The refresh methods mark each bucket in the range stale
 * before running that same check. Callback variants launch work on Dispatchers.IO and return at
 * once, while suspend variants return the response directly.
 */
package com.pelnobex.campusm.util.timetable.main

import android.content.Context
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketUtil
import com.pelnobex.campusm.util.timetable.data.TTDataManager
import com.pelnobex.campusm.util.timetable.data.TTDataSelector
import com.pelnobex.campusm.util.timetable.data.TTNotificationsManager
import com.pelnobex.campusm.util.timetable.data.TTResponse
import com.pelnobex.campusm.util.timetable.util.getFirstDayOfMonth
import com.pelnobex.campusm.util.timetable.util.getLastDayOfMonth
import com.pelnobex.campusm.util.timetable.util.getStartupRange
import com.pelnobex.campusm.util.timetable.util.getRangeForWeekView as calendarRangeForWeekView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Calendar

/**
 * Main entry point for the timetable functions of the app; to be used by other areas of the app
 */
object TTMain {

    private val TAG = TTMain::class.java.simpleName

    /**
     * Staleness is decided for the range's buckets as a whole, not per day, so one stale bucket
     * sends the whole range down the fetch path.
     */
    internal suspend fun checkThenFetchEventsForRange(context: Context, range: Pair<Calendar, Calendar>): TTResponse<Collection<CalendarItem>> {
        val methodTag = Dbg.getMethodTag(TAG, "checkThenFetchEventsForRange")
        Dbg.i(methodTag, "fetching for range: ${range.first} - ${range.second}")
        val buckets = CalendarBucketUtil.getBucketsInRange(range.first, range.second)
        Dbg.d(methodTag,
            "buckets for range ${range.first} - ${range.second}: ${buckets.map { it.toString() }}")
        val isStale = TTStateManager.checkRangeIsStale(buckets)
        Dbg.d(methodTag, "range staleness: $isStale")

        // fetch the buckets only when the range is stale, otherwise use the stored events
        return if (isStale) {
            // The fetch takes the buckets rather than the range, and its response is returned
            // unchanged.
            TTDataManager.fetchEventsInBuckets(context, buckets)
        } else {
            val fetchedEvents = TTDataSelector.getEventsInRange(range.first, range.second)
            // Stored events are selected for the exact range and wrapped without any network call.
            TTResponse<Collection<CalendarItem>>(fetchedEvents)
        }
    }

    internal suspend fun refreshEventsForRange(context: Context, range: Pair<Calendar, Calendar>): TTResponse<Collection<CalendarItem>> {
        val methodTag = Dbg.getMethodTag(TAG, "refreshEventsForRange")
        Dbg.i(methodTag, "refreshing for range: ${range.first} - ${range.second}")
        val bucketsInRange = CalendarBucketUtil.getBucketsInRange(range.first, range.second)
        // Marking the buckets before delegating is what turns a plain check into a refresh; if no
        // buckets are found, nothing is marked and the check decides on its own.
        for (bucket in bucketsInRange) {
            TTStateManager.markBucketStale(bucket)
        }

        return checkThenFetchEventsForRange(context, range)
    }

    @JvmOverloads
    fun checkAndRefreshCalendarViews(context: Context, onComplete: ((TTResponse<Collection<CalendarCache>>) -> Unit)? = null) {
        // When the views are current, the callback runs synchronously on the caller's thread with
        // the cached views; otherwise the callback is handed to an IO coroutine.
        if (TTStateManager.isCalendarViewsStale) {
            // Each call creates a fresh CoroutineScope, so the launched job is not tied to the
            // caller and is not cancelled with it.
            CoroutineScope(Dispatchers.IO).launch(block = CheckCalendarViewsCoroutine(context, onComplete))
        } else {
            onComplete?.invoke(TTResponse<Collection<CalendarCache>>(TTStateManager.calendarViews))
        }
    }

    fun checkEventsForMonthView(context: Context, date: Calendar, callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch(block = CheckMonthViewEventsCoroutine(context, date, callback))
    }

    suspend fun checkEventsForWeekView(context: Context, date: Calendar) : TTResponse<Collection<CalendarItem>> {
        val weekViewRange = getRangeForWeekView(date)

        return checkThenFetchEventsForRange(context, weekViewRange)
    }

    fun checkEventsForWeekView(context: Context, date: Calendar, callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch(block = CheckWeekViewEventsCoroutine(context, date, callback))
    }

    /**
     * Clear timetable data but not calendar cache
     */
    fun clearData(context: Context) {
        // Notifications are cancelled first, because the event list they need comes from the store
        // that the next line empties.
        TTNotificationsManager.cancelNotificationsForGivenRange(context,
                TTDataSelector.getAllEvents())
        // calendarTypes is read here, before TTStateManager.clearData runs on the following line.
        TTDataSelector.clearData(context, TTStateManager.calendarTypes)
        TTStateManager.clearData(context)
    }

    fun getRangeForWeekView(calendar: Calendar) : Pair<Calendar, Calendar> {
        return calendarRangeForWeekView(calendar)
    }

    fun getRangeForMonthView(calendar: Calendar) : Pair<Calendar, Calendar> {
        return Pair(calendar.getFirstDayOfMonth(), calendar.getLastDayOfMonth())
    }

    suspend fun refreshEventsForMonthView(context: Context, date: Calendar) {
        // The refresh covers the startup range rather than the month range. The month check then
        // launches in its own IO coroutine with no callback, so this function returns before that
        // check finishes.
        val refreshRange = getStartupRange(date)
        refreshEventsForRange(context, refreshRange)
        checkEventsForMonthView(context, date)
    }

    @JvmOverloads
    fun refreshEventsForRange(context: Context, start: Calendar, end: Calendar, callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)? = null) {
        // RefreshRangeEventsCoroutine takes the callback as its first argument, unlike the other
        // coroutine classes used here.
        CoroutineScope(Dispatchers.IO).launch(block = RefreshRangeEventsCoroutine(callback, context, start, end))
    }

    fun refreshEventsForWeekView(context: Context, date: Calendar, callback: ((TTResponse<Collection<CalendarItem>>) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch(block = RefreshWeekViewEventsCoroutine(context, date, callback))
    }

    suspend fun refreshEventsForWeekView(context: Context, date: Calendar): TTResponse<Collection<CalendarItem>> {
        val refreshRange = getRangeForWeekView(date)

        // The refresh response is discarded; the caller gets the result of a second check over the
        // same week range.
        refreshEventsForRange(context, refreshRange)
        return checkEventsForWeekView(context, date)
    }

    /**
     * run at startup refresh, default version
     */
    @JvmOverloads
    suspend fun timeTableStartupRefresh(context: Context, date: Calendar = Calendar.getInstance()): TTResponse<Void> {
        val methodTag = Dbg.getMethodTag(TAG, "timeTableStartupRefresh")
        Dbg.i(methodTag, "Begin startup refresh")

        val isCalendarViewsStale = TTStateManager.isCalendarViewsStale
        Dbg.d(methodTag, "Calendar Views are stale: $isCalendarViewsStale")
        if (isCalendarViewsStale) {
            // if for any reason out calendar views haven't loaded or have expired
            // then we'll fetch a "fresh" copy unconditionally
            val (_, error, errorMessage, reAuthNeeded) = TTDataManager.fetchCalendarViews(context)
            if (errorMessage != null || error != null || reAuthNeeded) {
                // A non-null error, a non-null message or reAuthNeeded ends startup before any
                // events are fetched, and those fields are passed back to the caller.
                return TTResponse(null, error, errorMessage, reAuthNeeded)
            }
        }

        val startupRange = getStartupRange(date)
        // The result of the event fetch, including any error, is discarded, so startup reports
        // success once the calendar views step has passed.
        checkThenFetchEventsForRange(context, startupRange)
        return TTResponse<Void>(null)
    }

    /**
     * alt version for use as part of the startup refresh system
     */
    @JvmOverloads
    fun timeTableStartupRefresh(context: Context, date: Calendar = Calendar.getInstance(), callback: ((TTResponse<Void>) -> Unit)? = null) {
        // runBlocking holds the calling thread until StartupRefreshLambda completes.
        runBlocking(block = StartupRefreshLambda(context, date, callback))
    }


}
