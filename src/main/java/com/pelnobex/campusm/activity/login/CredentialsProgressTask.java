/*
 * Replaces any open progress dialog on the SSO credentials screen with a new bar-style dialog that
 * cannot be cancelled and shows the configuring message. It then starts a background thread that
 * runs kind 7 of UiDispatchRunnable against this task.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class CredentialsProgressTask implements Runnable {
   final HomeViewSSOSetupUniversityCredentials credentials;

   CredentialsProgressTask(HomeViewSSOSetupUniversityCredentials credentials) {
      this.credentials = credentials;
   }

   public final void run() {
      HomeViewSSOSetupUniversityCredentials activity = this.credentials;
      if(activity.progressDialog != null) {
         try {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
         } catch (Exception e) {
         }
      }

      activity.progressDialog = new ProgressDialog(activity);
      // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a determinate bar that starts at 0.
      activity.progressDialog.setProgressStyle(1);
      activity.progressDialog.setTitle(DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)));
      activity.progressDialog.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_configuring_app)));
      activity.progressDialog.setCancelable(false);
      activity.progressDialog.setProgress(0);
      activity.progressDialog.show();
      // The work runs on its own named thread so the UI thread is not blocked while the dialog is
      // showing.
      UiDispatchRunnable preSeedTask = new UiDispatchRunnable(this, 7);
      (new Thread(null, preSeedTask, "preSeedImages")).start();
   }
}
