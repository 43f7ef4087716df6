/*
 * Opens the detail view for a tapped calendar event. onClick puts the event's CalendarItem under
 * "_calendarItem" and its colour under "_colour" in a Bundle, then hands the Bundle to the holder
 * fragment's parent, which is handled only when it is a CombiCalendarFragment or a
 * BeaconCheckinHistroyFragment.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.EventItem;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.fragment.beacons.BeaconCheckinHistroyFragment;

final class EventClickListener implements View.OnClickListener {

    final EventItem eventItem;
    final CalendarItemHolder holder;

    EventClickListener(CalendarItemHolder holder, EventItem eventItem) {
        this.holder = holder;
        this.eventItem = eventItem;
    }

    @Override
    public final void onClick(View v) {
        CalendarItem calendarItem = eventItem.getCalendarItem();

        // An event with no CalendarItem, or a parent fragment of any other type, makes the click
        // do nothing.
        if (calendarItem != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("_calendarItem", calendarItem);
            bundle.putInt("_colour", eventItem.getColor());

            if (holder.fragment.getParentFragment() instanceof CombiCalendarFragment) {
                ((CombiCalendarFragment) holder.fragment.getParentFragment()).showDetails(bundle);
            } else if (holder.fragment.getParentFragment() instanceof BeaconCheckinHistroyFragment) {
                ((BeaconCheckinHistroyFragment) holder.fragment.getParentFragment()).showDetail(bundle);
            }
        }
    }
}
