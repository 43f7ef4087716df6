/*
 * Refreshes a CombiCalendarListFragment's list. Type 0 only repopulates it; any other type first
 * calls requestDataFromNetwork when the calendar views' last-update time is later than the
 * lastUpdated value of the fragment's week buckets.
 */
package com.pelnobex.campusm.blendedcalendar;

import com.pelnobex.campusm.util.timetable.bucket.CalendarBucketExtensionsKt;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

final class CalendarRefreshTask implements Runnable {

    public final int type;
    final CombiCalendarListFragment listFragment;

    public CalendarRefreshTask(CombiCalendarListFragment listFragment, int type) {
        this.type = type;
        this.listFragment = listFragment;
    }

    @Override
    public final void run() {
        switch (type) {
            default: {
                if (TTStateManager.INSTANCE.getCalendarViewsLastUpdated() > CalendarBucketExtensionsKt
                        .lastUpdated(CombiCalendarListFragment.getWeekBuckets(listFragment))) {
                    listFragment.requestDataFromNetwork();
                }
                // populateList is called whether or not a network request was made.
                listFragment.populateList();
                return;
            }
            case 0: {
                listFragment.populateList();
                return;
            }
        }
    }
}
