/*
 * Handles the yes button of the SSO logout confirmation. It reveals the logout web view, enables
 * JavaScript and DOM storage, attaches a LogoutWebViewClient in mode 1, and loads an empty HTML
 * page under the startup data's webHost.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

final class LogoutWebViewClickListener implements DialogInterface.OnClickListener {
	final SetupCredentialsSSOViewController controller;

	LogoutWebViewClickListener(SetupCredentialsSSOViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SetupCredentialsSSOViewController controller = this.controller;
		cmApp application = (cmApp) controller.getApplication();
		WebView webView = (WebView) controller.findViewById(R.id.logoutwebview);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new LogoutWebViewClient(this, application, 1));
		// The webHost base URL sets the origin of the empty document; the history URL is null.
		webView.loadDataWithBaseURL(application.startupData.get("webHost"), "<html></html>", "text/html", "utf-8", null);
	}
}
