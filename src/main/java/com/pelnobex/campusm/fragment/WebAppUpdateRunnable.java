/*
 * Runs one web app fragment step, chosen by kind, so the step can be posted to run later. Kinds 0
 * and 1 load the HTML or process assets for inurl, and kind 2 shows the loading bar. Kinds 3 and 4
 * show a not-connected page or an error page, kind 5 does nothing, and any other kind hides the
 * loading bar.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.Dbg;

final class WebAppUpdateRunnable implements Runnable
{
    public final int kind;
    final WebApp     webApp;
    
    public WebAppUpdateRunnable(final WebApp webApp, final int kind) {
        this.kind = kind;
        this.webApp = webApp;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                this.webApp.loadingBar.setVisibility(View.GONE);
                return;
            }
            case 1: {
                try {
                    // Exceptions from processing the assets are printed and dropped, so the page
                    // stays as it was.
                    this.webApp.processAssets(this.webApp.inurl);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            case 0: {
                WebApp.loadHtml(this.webApp, this.webApp.inurl);
                return;
            }
            case 2: {
                this.webApp.loadingBar.setVisibility(View.VISIBLE);
                return;
            }
            case 5: {
                return;
            }
            case 3: {
                Dbg.v("WEBAPP", "LoadHTML - No Content - serviceResults are null");
                // The not-connected HTML is loaded against baseUrl, so relative links in it
                // resolve as they would for the web app's own page.
                this.webApp.webView.loadDataWithBaseURL(this.webApp.baseUrl, this.webApp.getNotConnectedMessage(), "text/html", "utf-8", "");
                return;
            }
            case 4: {
                Dbg.v("WEBAPP", "Load Error Page - No Content - serviceResults are null");
                // The error page is prepared before inurl is loaded again.
                WebApp.prepareErrorPage(this.webApp);
                this.webApp.webView.loadUrl(this.webApp.inurl);
                return;
            }
        }
    }
}
