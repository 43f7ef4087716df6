/*
 * Applies a web app service response after its data arrives. It sets the last-updated label,
 * removes view ids the response marks for cache removal, then either asks the page to go back or,
 * on first load, loads the processed HTML into the WebView. The go_back action returns early, so
 * it also skips the first-load step.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class WebAppAssetsRunnable implements Runnable
{
    final WebApp     webApp;
    final HashMap    actions;
    final HashMap    data;
    
    WebAppAssetsRunnable(final WebApp webApp, final HashMap data, final HashMap actions) {
        this.webApp = webApp;
        this.data = data;
        this.actions = actions;
    }
    
    @Override
    public final void run() {
        // A fragment with no activity is detached, so there are no views to update.
        if (this.webApp.getActivity() == null) {
            return;
        }
        // lastupdated is a string of seconds since the epoch; times 1000 gives milliseconds. For
        // example "1000" becomes 1000000. Only times already in the past reach the label.
        if (this.data.get("lastupdated") != null && Long.parseLong((String)this.data.get("lastupdated")) * 1000L < System.currentTimeMillis()) {
            Dbg.d("WEBAPP", "Last Update Text handling...");
            final TextView textView = (TextView)this.webApp.rootView.findViewById(R.id.tvLastUpdated);
            // With caching on, the label is hidden even when a time is present.
            if (!this.webApp.cacheEnabled) {
                final long l = Long.parseLong((String)this.data.get("lastupdated")) * 1000L;
                textView.setText(DateHelper.getDateDiff(new Date(l).getTime(), this.webApp.getActivity().getApplicationContext()));
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
        else {
            final TextView textView2 = (TextView)this.webApp.rootView.findViewById(R.id.tvLastUpdated);
            // A missing or future time sets the never-updated text but leaves the label hidden.
            textView2.setText(DataHelper.getDatabaseString(this.webApp.getString(R.string.lp_lastUpdated_never)));
            textView2.setVisibility(View.GONE);
        }
        if (this.actions.containsKey("cache_removal")) {
            ArrayList<Object> list = new ArrayList<Object>();
            // cache_removal is either a single map whose remove_from_cache value is one view id,
            // or a list of view ids; any other type leaves the list empty.
            if (this.actions.get("cache_removal") instanceof HashMap) {
                list.add(((HashMap)this.actions.get("cache_removal")).get("remove_from_cache"));
            }
            else if (this.actions.get("cache_removal") instanceof ArrayList) {
                list = (ArrayList<Object>)this.actions.get("cache_removal");
            }
            for (int i = 0; i < list.size(); ++i) {
                // Each entry must be a String view id, which is removed from the app's DataHelper.
                final String s = (String)list.get(i);
                this.webApp.app.getDataHelper().removeViewId(s);
            }
        }
        if (this.actions.containsKey("go_back")) {
            // Calls the page's goBack function when it exists; if it is missing or returns a falsy
            // value, the page raises a NOBACK alert for the WebView's alert handling.
            this.webApp.webView.loadUrl("javascript:(function() {if (typeof goBack != 'function' || !goBack()) alert('NOBACK');})()");
            return;
        }
        if (this.webApp.firstLoad) {
            Dbg.w("WEBAPP", "Loading Data with Base URL in processAssets()");
            // processedHtml and baseUrl must already be set on the fragment before this runs on a
            // first load.
            this.webApp.webView.loadDataWithBaseURL(this.webApp.baseUrl, this.webApp.processedHtml, "text/html", "UTF-8", "");
        }
    }
}
