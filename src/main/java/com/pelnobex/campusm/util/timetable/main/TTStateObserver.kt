package com.pelnobex.campusm.util.timetable.main

import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket

/**
 * Told by [TTStateManager] when bucket states, the calendar views or the selection change. The
 * calls may come on any thread.
 */
interface TTStateObserver {
    /**
     * May be called on any thread, so handlers that touch views must move to the main thread
     * themselves.
     */
    fun onBucketStateChange(buckets: Collection<CalendarBucket>)
    fun onCalTypesUpdated()
    fun onSelectedCalTypesUpdated()
}
