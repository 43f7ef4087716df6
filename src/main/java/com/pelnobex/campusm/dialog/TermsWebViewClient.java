/*
 * Drives the terms-of-use WebView: it shows the loading bar while a page loads and opens tapped
 * links outside it.
 */
package com.pelnobex.campusm.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TermsWebViewClient extends WebViewClient
{
	final TermsOfUseDialog dialog;

	TermsWebViewClient(final TermsOfUseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		// This hides the bar again after onPageStarted showed it.
		dialog.loadingBar.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		dialog.loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Every URL the WebView would follow is handed to an ACTION_VIEW intent instead.
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		dialog.startActivity(urlIntent);

		// Returning true stops the WebView from loading the URL itself, so the page on screen
		// stays the same.
		return true;
	}
}
