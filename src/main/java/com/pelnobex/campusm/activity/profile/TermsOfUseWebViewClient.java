/*
 * Manages a progress dialog for the terms-of-use web view and sends each navigation outside the
 * app. A page start opens an indeterminate please wait and loading dialog if none is open, and a
 * page finish dismisses and clears it. Link loads become ACTION_VIEW intents instead of loading in
 * the web view.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class TermsOfUseWebViewClient extends WebViewClient {
	final LoginTermsOfUseForProfile profile;

	TermsOfUseWebViewClient(LoginTermsOfUseForProfile profile) {
		super();
		this.profile = profile;
	}

	public final void onPageFinished(WebView webView, String url) {
		LoginTermsOfUseForProfile profile = this.profile;
		if (profile.progressDialog != null) {
			try {
				profile.progressDialog.dismiss();
				profile.progressDialog = null;
			} catch (Exception exception) {
			}
		}
	}

	public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		LoginTermsOfUseForProfile profile = this.profile;
		// The null check stops repeated page starts from opening a second dialog.
		if (profile.progressDialog == null) {
			profile.progressDialog = ProgressDialog.show(profile,
					DataHelper.getDatabaseString(profile.getString(R.string.lp_pleaseWait)),
					DataHelper.getDatabaseString(profile.getString(R.string.lp_loading)), true);
		}
	}

	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// If no installed app handles the URL, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		profile.startActivity(intent);
		// Returning true keeps the web view from loading the URL itself.
		return true;
	}
}
