/*
 * On the logout dialog's button, reveals the controller's logout WebView, enables JavaScript and
 * DOM storage, and loads an empty page whose base URL is the web host from startup data.
 * LogoutWebViewClient in mode 0 then clears storage and logs the controller out once that page
 * finishes.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

final class LogoutClickListener implements DialogInterface.OnClickListener
{
    final SetupCredentialsCMAUTHViewController controller;
    
    LogoutClickListener(final SetupCredentialsCMAUTHViewController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final cmApp application = (cmApp)this.controller.getApplication();
        final WebView webView = (WebView)this.controller.findViewById(R.id.logoutwebview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LogoutWebViewClient(this, application, 0));
        // Giving the blank page the web host as its base URL puts it on that origin, so the later
        // localStorage.clear() acts on the web host's stored data.
        webView.loadDataWithBaseURL(application.startupData.get("webHost"), "<html></html>", "text/html", "utf-8", null);
    }
}
