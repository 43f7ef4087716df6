/*
 * Intercepts each link followed in an alert's web view and routes it through the hosting
 * FragmentHolder, which must be the detail screen's activity.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;

/**
 * Links in an alert's message: campusm:// actions run through ActionBroker, other links open in
 * the in-app browser.
 */
final class AlertWebViewClient extends WebViewClient {
    final AlertsDetail detail;

    AlertWebViewClient(AlertsDetail detail) {
        this.detail = detail;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FragmentHolder holder = (FragmentHolder) detail.getActivity();
        // The whole url is handed to ActionBroker, which turns it into an action for the holder to
        // perform.
        if (url.startsWith("campusm://")) {
            holder.performAction(new ActionBroker(holder).parseUrlAction(url));
        } else {
            Bundle b = new Bundle();
            b.putString("url", url);
            holder.navigate(17, b);
        }
        // True keeps the WebView from loading the url itself.
        return true;
    }
}
