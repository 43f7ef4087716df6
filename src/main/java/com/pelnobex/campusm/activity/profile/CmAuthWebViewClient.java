/*
 * Drives an embedded sign-in WebView for one of two setup screens, chosen by mode: 0 serves
 * SetupCredentialsCMAUTHViewController and any other value serves
 * SetupCredentialsSSOViewController. When a page finishes, it hides that screen's progress bar and
 * flushes cookies. URL interception differs per mode. Mode 0 watches for the CMAUTH callback URL
 * and reads the token from the web host's cookies. Other modes watch for the configured auth
 * endpoint and hand it to a background SetupActionRunnable. The activity must be of the class the
 * mode names, or the casts fail.
 */
package com.pelnobex.campusm.activity.profile;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

final class CmAuthWebViewClient extends
WebViewClient
{
	public final int mode;
	final AppCompatActivity activity;
	
	
	public CmAuthWebViewClient(final AppCompatActivity activity, final int mode){
		this.mode = mode;
		this.activity = activity;
	}
	
    @Override
    public final void onPageFinished(final WebView webView, final String s) {
    	switch(mode){
    	case 0:
    		Dbg.d("CMAUTH", "Finished loading:  " + s);
    		((SetupCredentialsCMAUTHViewController) activity).progressBar.setVisibility(View.GONE);
    		// flush() writes the cookies held in memory to persistent storage, so a token cookie
    		// set by the page is kept even if the app stops before the next automatic sync.
    		CookieManager.getInstance().flush();
    		break;
    	default:
    		Dbg.d("SetupCredentialsSSOViewController : onPageFinished", "Finished loading:  " + s);
    		((SetupCredentialsSSOViewController) activity).progressBar.setVisibility(View.GONE);
            CookieManager.getInstance().flush();
    		break;
    	}
    }
    
    @Override
    public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
    	switch(mode){
    	
    	case 0:
            // For Google account pages the WebView's user-agent is switched to a Chrome mobile
            // string; the setting stays on the WebView for every later load too.
            if (url.toLowerCase().contains("accounts.google")) {
                webView.getSettings().setUserAgentString("Chrome/108.0.0.0 Mobile");
            }
            // Reaching the callback URL ends the web sign-in: the token is read from cookies and
            // true is returned, so the WebView does not load the callback itself.
            if (url.startsWith(SetupCredentialsCMAUTHViewController.kcmAuthCallback)) {
                final SetupCredentialsCMAUTHViewController setupCredentialsCMAUTHViewController = (SetupCredentialsCMAUTHViewController)activity;
                final cmApp application = (cmApp)setupCredentialsCMAUTHViewController.getApplication();
                String[] split = null;
                int i = 0;
                // With no cookie on the web host (the page left no token) nothing is stored and the
                // user stays on the sign-in page.
                String cookies = CookieManager.getInstance().getCookie(cmApp.getWebHost(application));
                split = cookies == null ? new String[0] : cookies.split(";");
                for (int length = split.length, j = 0; j < length; ++j) {
                    final String s = split[j];
                    if (s.contains("cmAuthToken")) {
                    	// Cookie entries come as ' name=value'; splitting with limit 2 keeps any
                    	// '=' inside the value, e.g. ' cmAuthToken=ab=c' gives 'ab=c'. The first
                    	// matching entry wins.
                    	setupCredentialsCMAUTHViewController.cmAuthToken = s.split("=", 2)[1];
                        break;
                    }
                }
                if (setupCredentialsCMAUTHViewController.cmAuthToken != null) {
                	setupCredentialsCMAUTHViewController.storeTokenAndSetCookie();
                }
                i = 1;
                return i != 0;
            }
            // Any other URL is loaded in this same WebView and false is returned.
            webView.loadUrl(url);
            boolean b = false;
            return b;
            
    	default:
            Dbg.d("SetupCredentialsSSOViewController : shouldOverrideUrlLoading", "Start loading:" + url);
            final String s3 = (String)((SetupCredentialsSSOViewController)activity).authAccess.get("authEndpoint");
            boolean b2 = false;
            // Only an exact string match with authEndpoint counts; a different query string or a
            // trailing slash goes to the else branch and is loaded normally.
            if (s3.equals(url)) {
            	Dbg.d("SetupCredentialsSSOViewController : shouldOverrideUrlLoading", "Same URL");
                // The endpoint URL is passed to SetupActionRunnable on a new thread instead of
                // being loaded, and returning true tells the WebView to skip it.
                new Thread(new SetupActionRunnable(0, this, url)).start();
                b2 = true;
            }
            else {
            	webView.loadUrl(url);
            }
            return b2;
            
    	}
    }
}
