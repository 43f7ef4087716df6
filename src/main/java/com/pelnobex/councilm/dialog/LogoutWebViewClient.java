package com.pelnobex.councilm.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client that clears web data and logs out once the blank page has loaded
 */

final class LogoutWebViewClient extends WebViewClient {
	
	final LogoutDialogClickListener listener;
	
	LogoutWebViewClient(LogoutDialogClickListener listener) {
		
		this.listener = listener;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		
		// Runs once the blank page has loaded, so local storage is cleared for the web host's
		// origin.
		view.loadUrl("javascript:localStorage.clear();");
		view.clearCache(true);
		view.clearFormData();
		view.clearHistory();

		// Logout starts after the clear calls have been issued.
		listener.dialog.app.doLogout(listener.dialog.activity);
	}
}
