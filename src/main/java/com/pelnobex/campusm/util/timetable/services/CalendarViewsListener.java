/*
 * Converts a calendar views web service reply into a list of CalendarCache entries and reports it,
 * or an error, through one TTResponseListener. Each view map supplies a calType and a desc, which
 * become the two constructor arguments in that order. Transport errors, re-authentication and
 * redirects are mapped onto the matching TTResponse slots, and setSSOUrl does nothing.
 */
package com.pelnobex.campusm.util.timetable.services;

import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.main.CalendarCache;
import com.pelnobex.campusm.util.timetable.util.TTResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class CalendarViewsListener extends TTWebServiceListener {
    final TTResponseListener listener;

    CalendarViewsListener(TTResponseListener tTResponseListener) {
        this.listener = tTResponseListener;
    }

    /**
     * Every path that reaches this listener completes it exactly once.
     */
    @Override
    public final void finishedParsingData(Map map) {
        TTResponseListener tTResponseListener = this.listener;
        if (map == null) {
            tTResponseListener.onComplete(new TTResponse(null, "Response was null", null, false));
        } else if (map.get("returnStatus") == null || map.get("calendarViewsResponse") instanceof HashMap) {
            Object obj = ((HashMap) map.get("calendarViewsResponse")).get("calViews");
            ArrayList arrayList = new ArrayList();
            // Several views come as a list of maps, and a single view comes as a map that wraps it
            // under vitem. Any other value gives an empty list, which is reported as success.
            if (obj instanceof ArrayList) {
                ArrayList arrayList2 = (ArrayList) obj;
                for (int i = 0; i < arrayList2.size(); i++) {
                    HashMap hashMap = (HashMap) arrayList2.get(i);
                    String str = (String) hashMap.get("desc");
                    String str2 = (String) hashMap.get("calType");
                    arrayList.add(new CalendarCache(str2, str));
                }
            } else if (obj instanceof HashMap) {
                HashMap hashMap2 = (HashMap) ((HashMap) obj).get("vitem");
                String str3 = (String) hashMap2.get("desc");
                String str4 = (String) hashMap2.get("calType");
                arrayList.add(new CalendarCache(str4, str3));
            }
            tTResponseListener.onComplete(new TTResponse(arrayList, null, null, false));
        } else {
            Object status = map.get("returnStatus");
            // If the status is itself a map, its desc entry becomes the error text. Otherwise the
            // status is converted with String.valueOf.
            tTResponseListener.onComplete(new TTResponse(null, String.valueOf(status instanceof Map ? ((Map) status).get("desc") : status), null, false));
        }
    }

    @Override
    public final void finishedParsingData(Map map, Bundle bundle) {
        finishedParsingData(map);
    }

    @Override
    public final void handleError(String str, String str2) {
        Dbg.v("CMAUTH", str);
        this.listener.onComplete(new TTResponse(null, str, null, false));
    }

    @Override
    public final void onReauthRequired(String str) {
        this.listener.onComplete(new TTResponse(null, null, null, true));
    }

    @Override
    public final void receiveRedirectURL(String str) {
        this.listener.onComplete(new TTResponse(null, null, str, false));
    }

    @Override
    public final void setSSOUrl(String str) {
    }
}
