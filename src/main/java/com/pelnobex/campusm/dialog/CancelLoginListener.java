/*
 * Passes the cancel button of an HTTP auth prompt on to HttpLoginDialog, keeping the page's auth
 * handler and the dialog it belongs to for that call.
 */
package com.pelnobex.campusm.dialog;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/**
 * Cancel button of the HTTP auth prompt.
 */
final class CancelLoginListener implements DialogInterface.OnClickListener {
    final HttpAuthHandler handler;
    final HttpLoginDialog loginDialog;

    CancelLoginListener(HttpAuthHandler handler, HttpLoginDialog loginDialog) {
        this.handler = handler;
        this.loginDialog = loginDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog given by the platform goes along with both stored references.
        HttpLoginDialog.onLoginCancelled(handler, loginDialog, dialog);
    }
}
