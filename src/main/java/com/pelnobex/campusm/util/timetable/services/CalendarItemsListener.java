/*
 * Adapts the web service callbacks for a calendar request into a single TTResponse handed to a
 * TTResponseListener. Parsed maps become calendar items through TTService.parseCalendarItem, each
 * tagged with the source name given at construction. Errors, re-authentication and redirects each
 * become a response with only that slot filled.
 */
package com.pelnobex.campusm.util.timetable.services;

import android.os.Bundle;

import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.util.TTResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class CalendarItemsListener extends TTWebServiceListener {
    final TTService service;
    final TTResponseListener listener;
    final String sourceName;

    CalendarItemsListener(TTService service, TTResponseListener tTResponseListener, String str) {
        this.service = service;
        this.listener = tTResponseListener;
        this.sourceName = str;
    }

    @Override
    public final void finishedParsingData(Map map) {
        TTResponseListener tTResponseListener = this.listener;
        if (map == null) {
            tTResponseListener.onComplete(new TTResponse(null, "service results are null", null, false));
            return;
        }
        // A single calendar entry arrives as a map that wraps the item under calitem, while
        // several arrive as a list of item maps. Any other shape yields an empty list, which is
        // still reported as success.
        Object obj = ((HashMap) map.get("retrieveCalendarResponse")).get("calendar");
        ArrayList arrayList = new ArrayList();
        boolean z = obj instanceof ArrayList;
        String str = this.sourceName;
        TTService tTService = this.service;
        if (z) {
            ArrayList arrayList2 = (ArrayList) obj;
            for (int i = 0; i < arrayList2.size(); i++) {
                arrayList.add(tTService.parseCalendarItem((HashMap) arrayList2.get(i), str));
            }
        } else if (obj instanceof HashMap) {
            arrayList.add(tTService.parseCalendarItem((HashMap) ((HashMap) obj).get("calitem"), str));
        }
        tTResponseListener.onComplete(new TTResponse(arrayList, null, null, false));
    }

    @Override
    public final void finishedParsingData(Map map, Bundle bundle) {
        // The bundle is ignored, so both overloads produce the same response.
        finishedParsingData(map);
    }

    @Override
    public final void handleError(String str, String str2) {
        this.listener.onComplete(new TTResponse(null, str, null, false));
    }

    @Override
    public final void onReauthRequired() {
        this.listener.onComplete(new TTResponse(null, null, null, true));
    }

    @Override
    public final void receiveRedirectURL(String str) {
        this.listener.onComplete(new TTResponse(null, null, str, false));
    }

    /**
     * SSO URLs are ignored, and the listener is not completed on this path.
     */
    @Override
    public final void setSSOUrl(String str) {
    }
}
