/*
 * Delivers the outcome of the file chooser that BrowserChromeClient starts. For request code 1020,
 * it converts the result code and intent with FileChooserParams.parseResult, hands them to the
 * Browser's pending callback, then clears that callback. It ignores other request codes, and does
 * nothing when no callback is pending.
 */
package com.pelnobex.campusm.fragment;

import android.content.Intent;
import android.webkit.WebChromeClient;

import com.pelnobex.campusm.activity.FragmentHolder;

final class FileChooserResultListener extends FragmentHolder.OnActivityResultListener {
    final BrowserChromeClient chromeClient;

    FileChooserResultListener(BrowserChromeClient browserChromeClient) {
        this.chromeClient = browserChromeClient;
    }

    @Override
    public final void onActiviyResult(int i, int i2, Intent intent) {
        if (i != 1020) {
            return;
        }
        BrowserChromeClient browserChromeClient = this.chromeClient;
        if (browserChromeClient.browser.fileChooserCallback == null) {
            return;
        }
        Browser browser = browserChromeClient.browser;
        browser.fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(i2, intent));
        browser.fileChooserCallback = null;
    }
}
