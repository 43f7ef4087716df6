/*
 * WebViewClient for LoginTermsOfUse that shows a loading spinner while a page loads and hands
 * every link tap to another app. onPageStarted creates the activity's progress dialog only when
 * none is stored. onPageFinished dismisses and clears it, so repeated start callbacks share one
 * dialog.
 */
package com.pelnobex.campusm.startup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class TermsOfUseWebClient extends WebViewClient {
    final LoginTermsOfUse activity;

    TermsOfUseWebClient(LoginTermsOfUse tosActivity) {
        this.activity = tosActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String str) {
        LoginTermsOfUse activity = this.activity;
        if (activity.progressDialog != null) {
            try {
                activity.progressDialog.dismiss();
                // If dismiss throws, the field keeps the old dialog. onPageStarted then sees it as
                // non-null and creates no new one.
                activity.progressDialog = null;
            } catch (Exception unused) {
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String str, Bitmap bitmap) {
        LoginTermsOfUse activity = this.activity;
        if (activity.progressDialog == null) {
            // The final true makes the spinner indeterminate, because page loading reports no
            // progress here.
            activity.progressDialog = ProgressDialog.show(activity, DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(activity.getString(R.string.lp_loading)), true);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String str) {
        // Each URL the page navigates to is opened with ACTION_VIEW. Returning true tells the
        // WebView not to load it itself.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        this.activity.startActivity(intent);
        return true;
    }
}
