package com.pelnobex.campusm.fragment;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Pull to refresh on a web app page reloads it.
 */
final class WebAppRefreshListener implements PullToRefreshAttacher.OnRefreshListener {
    final WebApp webApp;

    WebAppRefreshListener(WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Ignores which view was pulled and reloads the whole page.
        webApp.refreshWebView();
    }
}
