/*
 * Extension helpers that turn a CalendarBucket into its date range, ids and storage keys, and that
 * read or change its per-calendar-type state kept by TTStateManager. Each query fetches the bucket
 * state again. isStale also marks the bucket stale, and setCalendarData writes the changed state
 * back. The Collection versions combine the per-bucket answers with all, any or the first result.
 */
package com.pelnobex.campusm.util.timetable.bucket

import com.pelnobex.campusm.util.timetable.main.TTStateManager
import com.pelnobex.campusm.util.timetable.util.getAbsoluteMonth
import com.pelnobex.campusm.util.timetable.util.getFirstDayOfMonth
import com.pelnobex.campusm.util.timetable.util.getLastDayOfMonth
import java.util.Calendar

val CalendarBucket.id: String
    get() {
        return "$year:$month"
    }

val CalendarBucket.rangeEnd: Calendar
    get() {
        val calendar = Calendar.getInstance()
        // month is a Calendar.MONTH value, so it is zero-based, and the remaining fields start
        // from the current time.
        calendar[Calendar.MONTH] = month
        calendar[Calendar.YEAR] = year
        return calendar.getLastDayOfMonth()
    }

val CalendarBucket.rangeStart: Calendar
    get() {
        val calendar = Calendar.getInstance()
        calendar[Calendar.MONTH] = month
        calendar[Calendar.YEAR] = year
        return calendar.getFirstDayOfMonth()
    }

fun CalendarBucket.toAbsoluteMonth(): Int {
    return this.rangeStart.getAbsoluteMonth()
}

fun CalendarBucket.getBucketState(): CalendarBucketState {
    return TTStateManager.getBucketState(this)
}

fun CalendarBucket.getDatabaseKey(calType: String): String {
    return "$calType:$id"
}

fun CalendarBucket.hasData(): Boolean {
    val calendars = getBucketState().calendars
    // True only if every calendar type has been updated at least once. A bucket with no calendars
    // counts as having data.
    return calendars.values.all { it.lastUpdated > 0 }
}

fun Collection<CalendarBucket>.hasData(): Boolean {
    return all { it.hasData() }
}

fun CalendarBucket.isStale(): Boolean {
    val bucket = getBucketState()
    if (bucket.isStale) {
        return true
    }
    val rightNow = Calendar.getInstance().timeInMillis
    val updateFrequency = TTStateManager.getUpdateFrequency()
    val calendars = bucket.calendars
    // Stale when any calendar is older than the update frequency or holds an error. For example,
    // lastUpdated 1000, frequency 500 and now 1600 give stale.
    val isStale = calendars.any { (rightNow > (it.value.lastUpdated + updateFrequency)) || it.value.lastError != null }
    if (isStale) {
        // The stored flag makes later calls return true at the check above.
        TTStateManager.markBucketStale(this)
    }
    return isStale
}

fun Collection<CalendarBucket>.isStale(): Boolean {
    return any { it.isStale() }
}

fun CalendarBucket.isFetching(calType: String? = null, default: Boolean = false): Boolean {
    val bucket = getBucketState()
    // With a type, this answers for that type, or returns default when the type is absent. Without
    // a type, it is true if any type is fetching, and default is unused.
    calType?.let {
        return bucket.calendars[it]?.fetching ?: default
    }
    return bucket.calendars.any { it.value.fetching }
}

@JvmOverloads
fun Collection<CalendarBucket>.isFetching(calType: String? = null, default: Boolean = false): Boolean {
    return any { it.isFetching(calType, default) }
}

@JvmOverloads
fun CalendarBucket.lastUpdated(calType: String? = null, default: Long = 0): Long {
    val bucket = getBucketState()
    calType?.let {
        return bucket.calendars[it]?.lastUpdated ?: default
    }
    // Without a type, this returns the first calendar's value in map order, or default when there
    // are none.
    return bucket.calendars.values.map { it.lastUpdated }.firstOrNull() ?: default
}

@JvmOverloads
fun Collection<CalendarBucket>.lastUpdated(calType: String? = null): Long {
    // Only the first bucket's value counts.
    return map { it.lastUpdated(calType) }.firstOrNull() ?: 0
}

fun CalendarBucket.lastError(calendarType: String? = null): String? {
    val bucket = getBucketState()
    calendarType?.let {
        return bucket.calendars[it]?.lastError?.message
    }
    // Returns the first error message in iteration order.
    bucket.calendars.forEach {
        val error = it.value.lastError
        error?.let {
            return error.message
        }
    }
    return null
}

@JvmOverloads
fun Collection<CalendarBucket>.lastError(calendarType: String? = null): String? {
    // Every bucket is queried before the first non-null message is picked.
    return map { it.lastError(calendarType) }.firstOrNull { it != null }
}

fun CalendarBucket.setCalendarData(calType: String, data: CalendarState) {
    val bucketState = getBucketState()
    // Replaces the whole entry for calType, then hands the state to updateState.
    bucketState.calendars[calType] = data
    TTStateManager.updateState(this, bucketState)
}
