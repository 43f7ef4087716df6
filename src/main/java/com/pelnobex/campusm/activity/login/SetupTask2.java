/*
 * Runs one of four setup steps whose two Object arguments are cast according to kind. Kind 0 runs
 * app startup for the profile groups screen, kind 1 starts SSO login for the screen that owns an
 * AuthWebViewClient, and kind 2 loads a URL into the SSO screen's web view. Other kinds run
 * startup for a SetupProfileSelector's screen. When a startup fails while a progress dialog is
 * open, a UiDispatchRunnable is posted to the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import com.pelnobex.campusm.cmApp;

final class SetupTask2 implements Runnable {
   /**
    * The types of both fields depend on kind, and a mismatch throws ClassCastException at the
    * cast.
    */
   final Object first;
   final Object second;
   public final int kind;

   public SetupTask2(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   public final void run() {
      int kind = this.kind;
      Object first = this.first;
      Object second = this.second;
      switch(kind) {
         case 0: {
            cmApp app = (cmApp)second;
            HomeViewProfileGroups groups = (HomeViewProfileGroups)first;
            // A successful startup goes straight on to pre-seeding. A failure with no dialog open
            // does nothing further.
            if(app.doStartup(groups, true, true)) {
               groups.doPreSeed();
            } else if(groups.progressDialog != null) {
               // Kind 5 handles the failure on the UI thread, where the dialog can be touched.
               groups.runOnUiThread(new UiDispatchRunnable(this, 5));
            }
            return;
         }
         case 1:
            HomeViewSSOSetupUniversityCredentials.performSsoLogin((HomeViewSSOSetupUniversityCredentials)((AuthWebViewClient)first).activity, (String)second);
            return;
         case 2:
            ((HomeViewSSOSetupUniversityCredentials)first).webView.loadUrl((String)second);
            return;
         // Any kind other than 0, 1 or 2 expects a SetupProfileSelector and a cmApp.
         default: {
            cmApp app = (cmApp)second;
            SetupProfileSelector callback = (SetupProfileSelector)first;
            boolean started = app.doStartup(callback.credentials, true, true);
            HomeViewSetupUniversityCredentials activity = callback.credentials;
            if(started) {
               activity.doPreSeed();
            } else if(activity.progressDialog != null) {
               // Same failure path as kind 0, but kind 8 handles it for the credentials screen.
               activity.runOnUiThread(new UiDispatchRunnable(this, 8));
            }
            return;
         }
      }
   }
}
