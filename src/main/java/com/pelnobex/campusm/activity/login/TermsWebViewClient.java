/*
 * Manages the web view on the terms and conditions screen. A loading dialog opens when a page
 * starts and closes when it finishes. Every link followed from the page goes to an outside app
 * instead of the web view.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class TermsWebViewClient extends WebViewClient {
   final TermAndConditionUse termsActivity;

   TermsWebViewClient(TermAndConditionUse termsActivity) {
      this.termsActivity = termsActivity;
   }

   public final void onPageFinished(WebView view, String url) {
      TermAndConditionUse activity = this.termsActivity;
      if(activity.progressDialog != null) {
         try {
            activity.progressDialog.dismiss();
            // The field is only cleared if dismiss does not throw, and any exception is ignored.
            activity.progressDialog = null;
         } catch (Exception e) {
         }
      }
   }

   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      TermAndConditionUse activity = this.termsActivity;
      // The null check keeps a single dialog when several loads start before one finishes.
      if(activity.progressDialog == null) {
         // The final true makes the dialog an indeterminate spinner with no progress value.
         activity.progressDialog = ProgressDialog.show(activity, DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)),
               DataHelper.getDatabaseString(activity.getString(R.string.lp_loading)), true);
      }
   }

   /**
    * Returning true stops the web view from navigating. The URL is instead sent as an ACTION_VIEW
    * intent to whatever app handles it.
    */
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      this.termsActivity.startActivity(intent);
      return true;
   }
}
