package com.pelnobex.campusm.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links followed in a web app page go to WebApp.handleUrl (campusm:// actions, files, mail,
 * phone, other web apps, the in-app browser), except while the page is one the web view loads
 * itself.
 */
final class WebAppViewClient extends WebViewClient {
    final WebApp webApp;

    WebAppViewClient(WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // While the web view loads a page itself (the server's error page) it follows its links
        if (webApp.pageLoading) {
            return false;
        }
        // Every link outside a page load goes through handleUrl, plain web links included.
        WebApp.handleUrl(webApp, url);
        // True stops the web view from loading the link itself.
        return true;
    }
}
