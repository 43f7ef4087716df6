/*
 * Receives the directory web service's callbacks: parsed results are collected into a list and
 * handed to the directory screen, errors are dispatched for display, and a redirect starts
 * reauthorisation with the request's user id. Both the result path and the error path then post
 * the screen's results-update runnable to its handler.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class DirectoryResponseListener extends TTWebServiceListener {
    final Directory           directory;
    final HashMap             requestParams;
    
    DirectoryResponseListener(final Directory directory, final HashMap requestParams) {
        this.directory = directory;
        this.requestParams = requestParams;
    }
    
    @Override
    public final void handleError(final String s, final String s2) {
        Dbg.v("CMAUTH", s);
        // the results are cleared on the UI thread; the handler outlives the screen's activity
        this.directory.handler.post(new DispatchRunnable2(5, this, s));
        this.directory.handler.post(this.directory.updateResultsRunnable);
    }
    
    @Override
    public final void finishedParsingData(final Map map, final Bundle bundle) {
        final ArrayList found = new ArrayList();
        if (((HashMap)map.get("directorySearchResponse")).get("people") != null) {
            final HashMap hashMap = (HashMap)map.get("directorySearchResponse");
            // "people" holds a list when there are several matches, copied entry by entry; a
            // single match arrives as a map whose "person" value is added on its own.
            if (hashMap.get("people") instanceof ArrayList) {
                final ArrayList list = (ArrayList)hashMap.get("people");
                for (int i = 0; i < list.size(); ++i) {
                    found.add(list.get(i));
                }
            }
            else if (hashMap.get("people") instanceof HashMap) {
                found.add(((HashMap)hashMap.get("people")).get("person"));
            }
        }
        // When "people" is missing or of another type, found stays empty and an empty list is
        // passed on.
        Directory.postResults(this.directory, found);
        this.directory.handler.post(this.directory.updateResultsRunnable);
        Dbg.v("CMAUTH", map.toString());
    }
    
    @Override
    public final void receiveRedirectURL(final String s) {
        CMAUTHAuthoriseWebFragment.NavigateToCMAUTHReauth((FragmentHolder)this.directory.getActivity(), s, (String)this.requestParams.get("userid"), new AuthorizationFinishedListener(this, 1));
    }
}
