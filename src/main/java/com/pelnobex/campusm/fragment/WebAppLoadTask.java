/*
 * Applies one web app loading state on the UI thread, chosen by mode. Mode 0 shows the loading
 * bar, 1 loads the not-connected HTML at the base URL, 2 prepares the error page and then loads
 * inurl, 3 does nothing, and any other mode hides the loading bar.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.Dbg;

final class WebAppLoadTask implements Runnable {

    public final int mode;
    final WebAppServiceListener holder;

    public WebAppLoadTask(WebAppServiceListener holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                holder.webApp.loadingBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                Dbg.v("WEBAPP", "LoadHTML - No Content - serviceResults are null");
                // The arguments are base URL, content, MIME type, encoding and an empty history
                // URL.
                holder.webApp.webView.loadDataWithBaseURL(holder.webApp.baseUrl, holder.webApp.getNotConnectedMessage(), "text/html", "utf-8", "");
                break;
            case 2:
                Dbg.v("WEBAPP", "Load Error Page - No Content - serviceResults are null");
                WebApp.prepareErrorPage(this.holder.webApp);
                WebApp webApp = this.holder.webApp;
                webApp.webView.loadUrl(this.holder.webApp.inurl);
                break;
            case 3:
                break;
            default:
                holder.webApp.loadingBar.setVisibility(View.GONE);
                break;
        }
    }
}
