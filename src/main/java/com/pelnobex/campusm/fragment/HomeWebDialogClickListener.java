/*
 * Click listener for the home screen's two blocking dialogs. Kind 0 answers the force-logout
 * dialog: it clears confirmDialog, resets the home WebView's mixed-content and third-party cookie
 * settings, and gives the WebView a fresh MultiModeWebViewClient. It then loads an empty page at
 * the startup webHost. Any other kind opens the app's marketplace URL and clears alertDialog.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

final class HomeWebDialogClickListener implements DialogInterface.OnClickListener
{
    public final int kind;
    final HomeWebUpdateRunnable updateRunnable;
    
    public HomeWebDialogClickListener(final HomeWebUpdateRunnable updateRunnable, final int kind) {
        this.kind = kind;
        this.updateRunnable = updateRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // kind is fixed by the creator: HomeWebUpdateRunnable passes 0 for the force-logout dialog
        // and 1 for the upgrade dialog.
        switch (this.kind) {
            default: {
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(this.updateRunnable.homeWeb.application.androidMarketplaceUrl));
                this.updateRunnable.homeWeb.startActivity(intent);
                this.updateRunnable.homeWeb.alertDialog = null;
                return;
            }
            // Case 0 leaves the switch so the steps after it run; the default case returns before
            // reaching them.
            case 0:
        }
        this.updateRunnable.homeWeb.confirmDialog = null;
        // If the WebView is already gone, only the dialog reference is cleared.
        if (this.updateRunnable.homeWeb.webView != null) {
            this.updateRunnable.homeWeb.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.updateRunnable.homeWeb.webView, true);
            this.updateRunnable.homeWeb.webView.setWebViewClient(new MultiModeWebViewClient(this, 1));
            // Loading an empty document with webHost as base URL lets the new client take over
            // from a blank page at that origin.
            this.updateRunnable.homeWeb.webView.loadDataWithBaseURL(this.updateRunnable.homeWeb.application.startupData.get("webHost"), "<html></html>", "text/html", "utf-8", null);
        }
    }
}
