/*
 * Turns the calendar-views web service reply into CalendarRootPageData entries for a
 * CalendarSelect fragment. finishedParsingData reads calViews from calendarViewsResponse, builds
 * one entry per view, writes each through the app's data helper with the current profileId, and
 * fills the shared shown list. It then stamps calendarLUD, may add a blended-view entry, and posts
 * dispatch 5 to the activity's UI thread. handleError logs the message under the SSO tag and posts
 * it with dispatch 1.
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
import java.util.Iterator;
import java.util.Map;

final class CalendarSelectListener extends TTWebServiceListener {
    final CalendarSelect select;
    /** The views parsed here, put into the shown list on the UI thread. */
    final ArrayList shown = new ArrayList();

    CalendarSelectListener(CalendarSelect calendarSelect) {
        this.select = calendarSelect;
    }

    @Override
    public final void handleError(String str, String str2) {
        Dbg.v("SSO", str);
        // The error dispatch clears the list first, so stale calendars do not show after a failure.
        this.select.getActivity().runOnUiThread(new DispatchRunnable2(1, this, str));
    }

    @Override
    public final void receiveRedirectURL(String str) {
        super.receiveRedirectURL(str);
    }

    @Override
    public final void setSSOUrl(String str) {
        String str2 = CalendarSelect.CALENDARITEM_KEY;
        this.select.getClass();
    }

    @Override
    public final void finishedParsingData(Map map, Bundle bundle) {
        // The reply must hold a calendarViewsResponse map; calViews is a list of view maps when
        // there are several views, otherwise a single map.
        Object obj = ((HashMap) map.get("calendarViewsResponse")).get("calViews");
        ArrayList arrayList = new ArrayList();
        if (obj instanceof ArrayList) {
            ArrayList arrayList2 = (ArrayList) obj;
            for (int i = 0; i < arrayList2.size(); i++) {
                HashMap hashMap = (HashMap) arrayList2.get(i);
                CalendarRootPageData calendarRootPageData = new CalendarRootPageData();
                calendarRootPageData.setOrder((String) hashMap.get("order"));
                calendarRootPageData.setDesc((String) hashMap.get("desc"));
                calendarRootPageData.setCalType((String) hashMap.get("calType"));
                arrayList.add(calendarRootPageData);
            }
        } else {
            // A single view sits under vitem with the same order, desc and calType keys, so
            // exactly one entry is built.
            HashMap hashMap2 = (HashMap) ((HashMap) obj).get("vitem");
            CalendarRootPageData calendarRootPageData2 = new CalendarRootPageData();
            calendarRootPageData2.setOrder((String) hashMap2.get("order"));
            calendarRootPageData2.setDesc((String) hashMap2.get("desc"));
            calendarRootPageData2.setCalType((String) hashMap2.get("calType"));
            arrayList.add(calendarRootPageData2);
        }
        // The list is replaced, not merged, on the UI thread, and each view is written to the data
        // helper before it is shown.
        this.shown.clear();
        CalendarSelect calendarSelect = this.select;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            CalendarRootPageData calendarRootPageData3 = (CalendarRootPageData) it.next();
            // Every parsed view is stored, with the app's current profileId, in the same pass that
            // adds it to shown.
            calendarSelect.app.getDataHelper().insertCalendarValue(calendarRootPageData3.getOrder(), calendarRootPageData3.getDesc(), calendarRootPageData3.getCalType(), calendarSelect.app.profileId);
            this.shown.add(calendarRootPageData3);
        }
        // calendarLUD gets the refresh time in milliseconds, set only after all parsed views are
        // stored.
        calendarSelect.app.calendarLUD = System.currentTimeMillis();
        CalendarSelect calendarSelect2 = this.select;
        // The blended entry needs more than one parsed view and a showBlendedViewInCalendar
        // startup value equal to "Y": two views and "Y" give three shown entries, while one view
        // gives one.
        if (this.shown.size() > 1 && calendarSelect2.app.startupData.containsKey("showBlendedViewInCalendar") && calendarSelect2.app.startupData.get("showBlendedViewInCalendar") != null) {
            if (calendarSelect2.app.startupData.get("showBlendedViewInCalendar").equals("Y")) {
                // The blended entry has an empty order and a fixed calType, and goes only into
                // shown, not into the data helper.
                CalendarRootPageData calendarRootPageData4 = new CalendarRootPageData();
                calendarRootPageData4.setOrder("");
                calendarRootPageData4.setDesc(DataHelper.getDatabaseString(calendarSelect2.getString(R.string.lp_blendedView)));
                calendarRootPageData4.setCalType("RBkepSmpCKBVZpMZXvJxZqQmLyEeRDMh");
                this.shown.add(calendarRootPageData4);
            }
        }
        this.select.getActivity().runOnUiThread(new DispatchRunnable(this, 5));
    }

    @Override
    public final void onReauthRequired(String str) {
    }
}
