package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Listener of the directory search made through SSO: fills the directory's results, or sends the
 * user through the SSO sign-in page and searches again afterwards.
 */
final class WebAppHolder extends TTWebServiceListener {
    final Directory directory;
    final Fragment fragment;
    String pendingUrl;

    WebAppHolder(Directory directory) {
        this.directory = directory;
        this.fragment = directory;
    }

    @Override
    public void setSSOUrl(String url) {
        this.pendingUrl = url;
    }

    @Override
    public void handleError(String message, String title) {
        Dbg.v("SSO", message);
        // the results are cleared on the UI thread; the handler outlives the screen's activity
        directory.handler.post(new DispatchRunnable2(4, this, message));
        directory.handler.post(directory.updateResultsRunnable);
    }

    @Override
    public void finishedParsingData(Map map, Bundle bundle) {
        final ArrayList found = new ArrayList();
        Object response = map.get("directorySearchResponse");
        Object people = response instanceof HashMap ? ((HashMap) response).get("people") : null;
        if (people instanceof ArrayList) {
            found.addAll((ArrayList) people);
        } else if (people instanceof HashMap) {
            found.add(((HashMap) people).get("person"));
        }
        Directory.postResults(directory, found);
        directory.handler.post(directory.updateResultsRunnable);
    }

    @Override
    public void receiveRedirectURL(final String url) {
        // Called from the helper's thread; the sign-in screen is opened on the main thread
        directory.handler.post(new Runnable() {
            @Override
            public void run() {
                SSOAuthoriseWebFragment.NavigateToSSOReauth((FragmentHolder) directory.getActivity(), url, pendingUrl, new AuthorizationFinishedListener(WebAppHolder.this, 0));
            }
        });
    }
}
