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

import kotlinx.coroutines.async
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
        var error: String? = null
        var info: String? = null
        var stale = false

        //extract start to end date for this group of buckets
        val rangeStart = bucketsInRange.first().rangeStart
        val rangeEnd = bucketsInRange.last().rangeEnd
        val sf = SimpleDateFormat("yyyy-MMMM-dd")
        Dbg.d(logTAG, "date range for buckets: ${sf.format(rangeStart.time)} - ${sf.format(rangeEnd.time)}")

        //get current calendar types from state manager
        val calTypes = TTStateManager.calendarTypes
        Dbg.d(logTAG,"Current cal types: $calTypes")

        //fetch events for all cals in range and save to database
        calTypes.forEachParallel { calType ->
            //seperate span of calendar from potentially multiple events
            if (!ttService.isMultipleEventCalType(calType)) {
                //fetch events in range
                val events = ttService.callGetCalendarBetweenRange(calType, rangeStart, rangeEnd, logTAG)
                //check for errors
                if (events?.error != null) {
                    // With several failing types only the last error written is kept here, while
                    // the multi-day branch appends instead.
                    error = events.error
                    // Stale is OR-ed so one stale source marks the whole result stale.
                    stale = stale || events.stale
                }

                if (events?.data != null) {
                    val items = ttService.transformJSONObjectToCalendarItems(jsonObjects = events.data, context = context, calType = calType, log = logTAG)
                    items.forEach {
                        TTDataDaoManager.insertCalendar(it, context, calType = calType)
                        info = "Calendar item inserted"
                    }
                }
            } else {
                // Multi-day errors are concatenated as "err , err , " so every failing bucket
                // stays visible.
                bucketsInRange.forEach {bucket ->
                    Dbg.d(logTAG, "handling multiple entries calType ${calType}")
                    //fetch events in range
                    val result = ttService.getMultiDayEventForInterval(calType, bucket.rangeStart, bucket.rangeEnd, OPERATION_MULTIDAY)
                           //check for errors
                    result?.let {
                        if (it.first != null) {
                            error = (error ?: "") + "${it.first!!.error} , "
                            stale = stale || it.first!!.stale}
                        else {
                            val items = ttService.transformJSONObjectToCalendarItems(jsonObjects = it.second.data, context = context, calType = calType, log = logTAG)
                            items.forEach {
                                TTDataDaoManager.insertCalendar(it, context, calType = calType)
                                info = "Calendar item inserted"
                            }
                        }
                    }
                }
            }
        }

        // Runs after every parallel fetch has finished because forEachParallel blocks, so the
        // database sees all inserts for the range.
        TTDataSelector.saveCalItemsToDatabase(context, TTStateManager.calendarTypes, rangeStart, rangeEnd)
        //mark buckets as fresh
        TTStateManager.markBucketsNotStale(bucketsInRange)
        //return fetched items for further processing
        return TTResponse(data = TTDataSelector.getEventsInRange(rangeStart, rangeEnd), info = info, error = error, stale = stale)
    }

    /**
     * Runs f for every element concurrently and blocks the calling thread until all have finished.
     * If one call throws, runBlocking cancels the rest and the exception reaches the caller.
     */
    fun <A> Collection<A>.forEachParallel(f: suspend (A) -> Unit): Unit =
        runBlocking { map { async { f(it) } }.forEach { it.await() } }

    fun shouldUpdateCalendarViews(): Boolean = TTStateManager.getIsCalendarViewsStale()


}
