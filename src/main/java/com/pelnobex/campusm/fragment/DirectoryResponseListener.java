package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills Directory.results from a directory search response. requestParams supplies the userid that
 * re-authorisation needs.
 */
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
        // The results are cleared before the list is refreshed, so no stale entries remain after
        // an error.
        this.directory.results.clear();
        this.directory.getActivity().runOnUiThread(new DispatchRunnable2(5, this, s));
        this.directory.handler.post(this.directory.updateResultsRunnable);
    }
    
    @Override
    public final void finishedParsingData(final Map map, final Bundle bundle) {
        this.directory.results.clear();
        // Precondition: the map holds "directorySearchResponse". The lookup fails with an
        // exception without it.
        if (((HashMap)map.get("directorySearchResponse")).get("people") != null) {
            final HashMap hashMap = (HashMap)map.get("directorySearchResponse");
            // "people" arrives as a list when there are several matches and as a single map when
            // there is one. In the single case only its "person" entry is added.
            if (hashMap.get("people") instanceof ArrayList) {
                final ArrayList list = (ArrayList)hashMap.get("people");
                for (int i = 0; i < list.size(); ++i) {
                    this.directory.results.add(list.get(i));
                }
            }
            else if (hashMap.get("people") instanceof HashMap) {
                this.directory.results.add(((HashMap)hashMap.get("people")).get("person"));
            }
        }
        this.directory.handler.post(this.directory.updateResultsRunnable);
        Dbg.v("CMAUTH", map.toString());
    }
    
    @Override
    public final void receiveRedirectURL(final String s) {
        // A redirect starts the web re-authorisation flow for the userid from the original
        // request.
        CMAUTHAuthoriseWebFragment.NavigateToCMAUTHReauth((FragmentHolder)this.directory.getActivity(), s, (String)this.requestParams.get("userid"), new AuthorizationFinishedListener(this, 1));
    }
}
