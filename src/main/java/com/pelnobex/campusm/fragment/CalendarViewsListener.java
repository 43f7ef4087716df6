/*
 * Turns a calendar-views reply into CalendarRootPageData items. It stores each item in the local
 * database under the current profile, stamps calendarLUD and fills shown, then posts a
 * DispatchRunnable to the UI thread. If there is more than one view and the startup setting
 * showBlendedViewInCalendar is "Y", a blended entry is appended last. Errors are logged and their
 * message goes to a DispatchRunnable2 on the UI thread.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class CalendarViewsListener extends TTWebServiceListener
{
    /**
     * Owning screen; supplies the app object, string resources and the activity used for UI-thread
     * posting.
     */
    final CalendarSelect calendarSelect;
    /** The views parsed here, put into the shown list on the UI thread. */
    final ArrayList shown = new ArrayList();
    
    CalendarViewsListener(final CalendarSelect calendarSelect) {
        super();
        this.calendarSelect = calendarSelect;
    }
    
    @Override
    public final void finishedParsingData(final Map map, final Bundle bundle) {
        // Expects a "calendarViewsResponse" map with a "calViews" entry; a different shape fails
        // on the casts.
        final Object value = ((HashMap)map.get("calendarViewsResponse")).get("calViews");
        final ArrayList<CalendarRootPageData> list = new ArrayList<CalendarRootPageData>();
        // "calViews" is a list when there are several views, otherwise a single "vitem" map
        if (value instanceof ArrayList) {
            final ArrayList arrayList = (ArrayList)value;
            // Each element must be a HashMap with String values under "order", "desc" and
            // "calType".
            for (int i = 0; i < arrayList.size(); ++i) {
                final HashMap hashMap2 = (HashMap)arrayList.get(i);
                final CalendarRootPageData calendarRootPageData = new CalendarRootPageData();
                calendarRootPageData.setOrder((String)hashMap2.get("order"));
                calendarRootPageData.setDesc((String)hashMap2.get("desc"));
                calendarRootPageData.setCalType((String)hashMap2.get("calType"));
                list.add(calendarRootPageData);
            }
        }
        else {
            // Example: {"vitem": {order, desc, calType}} yields a list of exactly one view.
            final HashMap hashMap3 = (HashMap)((HashMap)value).get("vitem");
            final CalendarRootPageData calendarRootPageData2 = new CalendarRootPageData();
            calendarRootPageData2.setOrder((String)hashMap3.get("order"));
            calendarRootPageData2.setDesc((String)hashMap3.get("desc"));
            calendarRootPageData2.setCalType((String)hashMap3.get("calType"));
            list.add(calendarRootPageData2);
        }
        // Replaced on the UI thread only after parsing, so a malformed reply leaves the old list in place.
        this.shown.clear();
        for (final CalendarRootPageData calendarRootPageData3 : list) {
            // Every parsed view is written with the current profileId before being added to shown.
            this.calendarSelect.app.getDataHelper().insertCalendarValue(calendarRootPageData3.getOrder(), calendarRootPageData3.getDesc(), calendarRootPageData3.getCalType(), this.calendarSelect.app.profileId);
            this.shown.add(calendarRootPageData3);
        }
        // Wall-clock milliseconds of this refresh, set after the inserts.
        this.calendarSelect.app.calendarLUD = System.currentTimeMillis();
        // Example: two views with the setting "Y" give three entries, while one view never gets a
        // blended entry. The key and null checks run before equals so a missing setting is just
        // false.
        if (this.shown.size() > 1 && this.calendarSelect.app.startupData.containsKey("showBlendedViewInCalendar") && this.calendarSelect.app.startupData.get("showBlendedViewInCalendar") != null && this.calendarSelect.app.startupData.get("showBlendedViewInCalendar").equals("Y")) {
            final CalendarRootPageData calendarRootPageData4 = new CalendarRootPageData();
            // The blended entry has an empty order and is never inserted into the database, since
            // it is added after the insert loop.
            calendarRootPageData4.setOrder("");
            calendarRootPageData4.setDesc(DataHelper.getDatabaseString(this.calendarSelect.getString(R.string.lp_blendedView)));
            calendarRootPageData4.setCalType("RBkepSmpCKBVZpMZXvJxZqQmLyEeRDMh");
            this.shown.add(calendarRootPageData4);
        }
        this.calendarSelect.getActivity().runOnUiThread(new DispatchRunnable(this, 6));
    }
    
    @Override
    public final void handleError(final String s, final String s2) {
        // Only the first argument is logged, under the CMAUTH tag.
        Dbg.v("CMAUTH", s);
        // On error the list is emptied, on the UI thread, so no stale views remain.
        this.calendarSelect.getActivity().runOnUiThread(new DispatchRunnable2(2, this, s));
    }
}
