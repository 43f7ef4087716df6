/*
 * Applies one WebApp UI change chosen by mode, posted to the WebApp's UI handler by
 * WebAppServiceListener. Mode 0 shows the loading bar and modes above 3 hide it; 1 loads the
 * not-connected message as HTML against baseUrl; 2 prepares the error page and reloads inurl; 3
 * does nothing. In finishedParsingData the listener posts 0 first and 4 last.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.webkit.WebView;

import com.pelnobex.campusm.Dbg;

final class WebAppLoadRunnable implements Runnable {
    public final int mode;
    final WebAppServiceListener webAppServiceListener;

    public WebAppLoadRunnable(WebAppServiceListener webAppServiceListener2, int i) {
        this.mode = i;
        this.webAppServiceListener = webAppServiceListener2;
    }

    @Override
    public final void run() {
        int i = this.mode;
        WebAppServiceListener webAppServiceListener2 = this.webAppServiceListener;
        switch (i) {
            case 0:
                webAppServiceListener2.webApp.loadingBar.setVisibility(View.VISIBLE);
                return;
            case 1:
                Dbg.v("WEBAPP", "LoadHTML - No Content - serviceResults are null");
                WebView webView = webAppServiceListener2.webApp.webView;
                WebApp webApp = webAppServiceListener2.webApp;
                webView.loadDataWithBaseURL(webApp.baseUrl, webApp.getNotConnectedMessage(), "text/html", "utf-8", "");
                return;
            case 2:
                Dbg.v("WEBAPP", "Load Error Page - No Content - serviceResults are null");
                WebApp.prepareErrorPage(webAppServiceListener2.webApp);
                WebApp webApp2 = webAppServiceListener2.webApp;
                webApp2.webView.loadUrl(webApp2.inurl);
                return;
            case 3:
                return;
            default:
                webAppServiceListener2.webApp.loadingBar.setVisibility(View.GONE);
                return;
        }
    }
}
