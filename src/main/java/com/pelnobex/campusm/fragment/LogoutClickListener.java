package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnobex.campusm.keele.R;

/**
 * Implementation of the button click listener
 * for the settings page logout button.
 * <p>
 * When clicked, shows and configures the logout web view,
 * then loads an empty page with the web host as its base URL.
 */
final class LogoutClickListener implements DialogInterface.OnClickListener {
	final Settings settings;

	/**
	 * Sole constructor.
	 * @param settingsIn The owning settings fragment.
	 */
	LogoutClickListener(Settings settingsIn) {
		settings = settingsIn;
	}

	@Override
	public final void onClick(final DialogInterface ignored1, final int ignored2) {
		WebView webView = (WebView) settings.v.findViewById(R.id.logoutwebview);
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are enabled for the page loaded in this view.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Compatibility mode allows some insecure content on secure pages.
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		// Mode 3 of MultiModeWebViewClient handles this view's page events.
		webView.setWebViewClient(new MultiModeWebViewClient(this, 3));
		// The empty page is given the web host as its base URL, so the page's origin is that host.
		webView.loadDataWithBaseURL(settings.app.startupData.get("webHost"), "<html></html>", "text/html", "utf-8", null);
	}
}
