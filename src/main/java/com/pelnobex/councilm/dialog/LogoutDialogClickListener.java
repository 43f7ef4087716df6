/*
 * Starts logout once the user confirms. It prepares the dialog's hidden web view and loads a blank
 * page. LogoutWebViewClient then clears local storage, cache, form data and history, and calls
 * doLogout.
 */
package com.pelnobex.councilm.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnobex.campusm.keele.R;

/**
 * Listener for the confirm/yes logout alert
 */

final class LogoutDialogClickListener implements DialogInterface.OnClickListener {
	
	final LogoutDialog dialog;
	
	LogoutDialogClickListener(LogoutDialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i1) {
     	
		// Load a blank page in the hidden web view so its data can be cleared
		
		final WebView doLogoutWebView = (WebView) this.dialog.alertDialog.findViewById(R.id.hiddenwebview);
		
		doLogoutWebView.setVisibility(View.VISIBLE);
        
		doLogoutWebView.getSettings().setJavaScriptEnabled(true);
		
		doLogoutWebView.getSettings().setDomStorageEnabled(true);
		
		doLogoutWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		CookieManager.getInstance().setAcceptThirdPartyCookies(doLogoutWebView, true);
		
		// The clearing and logout happen in this client's onPageFinished, so they wait until the
		// blank page has loaded.
		final LogoutWebViewClient client = new LogoutWebViewClient(this);
		
		doLogoutWebView.setWebViewClient(client);
		
		// The page loads under the app's webHost base URL, so localStorage.clear() clears storage
		// for that origin.
		doLogoutWebView.loadDataWithBaseURL(LogoutDialogClickListener.this.dialog.app.startupData.get("webHost"), "<html></html>", "text/html", "utf-8", null);
		
	}
}
