/*
 * Dialog button handler that reveals the credentials screen's logout WebView with JavaScript and
 * DOM storage on. It attaches a LogoutWebViewClient in mode 2 and loads an empty page whose base
 * URL is the startup data's "webHost", so the page runs under that host's origin.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

final class LogoutWebViewClickListener2 implements DialogInterface.OnClickListener {
    final SetupUniversityCredentials credentials;

    LogoutWebViewClickListener2(SetupUniversityCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final cmApp app = (cmApp) this.credentials.getApplication();
        final WebView lwv = (WebView) this.credentials.findViewById(R.id.logoutwebview);
        lwv.setVisibility(View.VISIBLE);
        lwv.getSettings().setJavaScriptEnabled(true);
        lwv.getSettings().setDomStorageEnabled(true);
        lwv.setWebViewClient(new LogoutWebViewClient(this, app, 2));
        // The page body is empty; only the base URL and the attached client matter for the load.
        lwv.loadDataWithBaseURL(app.startupData.get("webHost"), "<html></html>", "text/html", "utf-8", null);
    }
}
