/*
 * Keeps one shared in-memory collection of calendar items and answers queries over it by
 * start-time range and calendar name. hydrate fills it from the database,
 * addEventsForCalTypeAndRange swaps in freshly fetched items per calendar type and range,
 * saveCalItemsToDatabase writes a range back per type, and clearData empties both the stored rows
 * and memory. Every range query goes through getEventsInRange, so results are filtered on start
 * time with both bounds inclusive and sorted by start before any type filter is applied.
 */
package com.pelnobex.campusm.util.timetable.data

import android.content.Context
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketUtil
import com.pelnobex.campusm.util.timetable.bucket.rangeEnd
import com.pelnobex.campusm.util.timetable.bucket.rangeStart
import com.pelnobex.campusm.util.timetable.bucket.lastError
import com.pelnobex.campusm.util.timetable.util.getEndOfWeek
import java.util.Calendar

/**
 * Basic CalItems data selection from loaded data.
 */
object TTDataSelector {

    /**
     * This object never mutates the collection in place; each change assigns a new one, so a
     * collection already handed out by getAllEvents keeps its contents.
     */
    private var events: Collection<CalendarItem> = HashSet()

    /**
     * Whether the item starts within the range, bounds included (ranges end on their last
     * millisecond)
     */
    private fun isStartWithinRange(rangeStart: Calendar, rangeEnd: Calendar, item: CalendarItem)
            : Boolean =
            !item.start.before(rangeStart.time) && !item.start.after(rangeEnd.time)

    /**
     * Example: for type "A" over Monday 00:00 to Sunday 23:59:59.999, loaded "A" items starting in
     * that week are dropped, "A" items outside it and all other types are kept, then calItems are
     * added.
     */
    @Synchronized // the cal types of a range are fetched in parallel
    fun addEventsForCalTypeAndRange(calItems: Collection<CalendarItem>,
                                    calType: String, rangeStart: Calendar, rangeEnd: Calendar) {

        /* exclude loaded events of this calendar type within the range,
           they are replaced by the provided events */

        val remaining = events.filterNot {item ->
            item.calendarName == calType && isStartWithinRange(rangeStart, rangeEnd, item)
        }

        // calItems are added before the kept items, and a HashSet ignores an element equal to one
        // it already holds, so a fetched item wins over an equal loaded one.
        events = HashSet<CalendarItem>().apply {
            addAll(calItems)
            addAll(remaining)
        }
    }

    fun clearData(context: Context, calTypes: Collection<String>) {

        // With nothing loaded there is no range to delete, so the database is left alone.
        if (events.isEmpty()) {
            return
        }
        val dh = (context.applicationContext as cmApp).dh
        val sortedEvents = events.sortedBy {it.start}
        if (sortedEvents.isNotEmpty()) {
            // The delete range runs from the calDate of the earliest-starting item to that of the
            // latest-starting one, so stored rows of calTypes outside the loaded span survive.
            val start = Calendar.getInstance().apply {time = sortedEvents.first().calDate}
            val end = Calendar.getInstance().apply {time = sortedEvents.last().calDate}

            dh.deleteCalItems(calTypes, start, end)
        }
        // Memory is emptied for all calendar types, not only those in calTypes.
        events = HashSet()
    }

    fun getAllEvents(): Collection<CalendarItem> = events

    /**
     * Returns the first match in set order; a null eventRef matches an item whose eventRef is also
     * null.
     */
    fun getCalItemByRef(eventRef: String?): CalendarItem? = events.find {it.eventRef == eventRef }

    fun getEventsForCalType(calType: String): List<CalendarItem> {
        return events.filter {it.calendarName == calType}
    }

    fun getEventsInBucket(bucket: CalendarBucket): Collection<CalendarItem> {
        return getEventsInRange(bucket.rangeStart, bucket.rangeEnd)
    }

    fun getEventsInBucketForCalType(bucket: CalendarBucket, calType: String)
            : List<CalendarItem> {

        return getEventsInBucket(bucket).filter {it.calendarName == calType}
    }

    /**
     * Both bounds are inclusive. The result is ordered by start time.
     */
    fun getEventsInRange(start: Calendar, end: Calendar): Collection<CalendarItem> {
        return events.filter {
            isStartWithinRange(start, end, it)
        }.sortedBy {it.start}
    }

    fun getEventsInRangeForCalType(range: TTDataRange): List<CalendarItem> {
        return getEventsInRange(range.rangeStart, range.rangeEnd).filter {
            it.calendarName == range.calType
        }
    }

    fun getEventsInRangeForCalTypes(start: Calendar, end: Calendar,
                                    calTypes: Collection<String>)
            : List<CalendarItem> {

        return getEventsInRange(start, end).filter {it.calendarName in calTypes}
    }

    fun getEventsThroughEndOfWeek(): Collection<CalendarItem> {
        // The range starts at this instant, so items that started earlier today are left out.
        val now = Calendar.getInstance()
        return getEventsInRange(now, getEndOfWeek(Calendar.getInstance()))
    }

    fun getEventsThroughEndOfWeekForCalType(calType: String): List<CalendarItem> {
        return getEventsThroughEndOfWeek().filter {it.calendarName == calType}
    }

    /**
     * Load calendar items from the database
     */
    fun hydrate(context: Context) {
        val dh = (context.applicationContext as cmApp).dh
        // Replaces everything in memory, including items added since the last save.
        events = dh.getCalendarItems()
    }

    /**
     * Save calendar items to the database
     */
    @Synchronized
    fun saveCalItemsToDatabase(
            context: Context,
            calTypes: Collection<String>,
            start: Calendar,
            end: Calendar) {

        val app = context.applicationContext as cmApp
        val dh = app.dh
        // The buckets are only used for the per-type error check below.
        val buckets = CalendarBucketUtil.getBucketsInRange(start, end)

        for (calType in calTypes) {
            // A calType saves only if no bucket in the range has an error for it; a type with an
            // error keeps what was stored before.
            if (buckets.lastError(calType) == null) {
                // Deleting before inserting makes the stored rows of this type in the range match
                // memory exactly, so items removed by a fetch also disappear from the database.
                dh.deleteCalItems(listOf(calType), start, end)
                dh.insertCalendarItems(getEventsInRangeForCalType(
                        TTDataRange(calType, start, end)))
                // With attendance v2 on, the per-type attendance copy of the range is rebuilt the
                // same way, old rows deleted and then copied fresh.
                if(app.isATM2_ENABLED()){
                    val attendanceDb = AttendanceV2DataHelper(context)
                    dh.deleteAttendanceV2CalendarEventsPerredDate(TTDataRange(calType, start, end))
                    attendanceDb.copyCalendarItems(TTDataRange(calType, start, end))
                }

            }
        }
    }
}
