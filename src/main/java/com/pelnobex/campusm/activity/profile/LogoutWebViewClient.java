/*
 * Finishes a logout once a blank page has loaded in a WebView. It clears the page's localStorage,
 * the WebView cache, form data and history, then clears the app's history list and calls doLogout.
 * The mode says which listener started it and so which activity is logged out: 0 takes
 * LogoutClickListener's controller, 1 takes LogoutWebViewClickListener's controller, and other
 * values take LogoutWebViewClickListener2's credentials. Mode and listener type must agree, or the
 * cast throws.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.cmApp;

final class LogoutWebViewClient extends
WebViewClient
{
    final DialogInterface.OnClickListener listener;
    final cmApp application;
	public final int mode;
    
    public LogoutWebViewClient(final DialogInterface.OnClickListener listener,final cmApp application,final int mode) {
    	this.mode = mode;
        this.listener = listener;
        this.application = application;
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String s) {
    	switch(this.mode){
    	case 0:
    		webView.loadUrl("javascript:localStorage.clear();");
    		// Passing true also removes the cache files on disk, not only the cache in memory.
    		webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			application.clearHistoryList();
			this.application.doLogout(((LogoutClickListener)listener).controller);
    		break;
    	case 1:
    		webView.loadUrl("javascript:localStorage.clear();");
    		webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			application.clearHistoryList();
			this.application.doLogout(((LogoutWebViewClickListener)listener).controller);    	
			break;
    	default:
    		webView.loadUrl("javascript:localStorage.clear();");
    		webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			application.clearHistoryList();
			this.application.doLogout(((LogoutWebViewClickListener2)listener).credentials);
    		break;
    	}
    }    
}
