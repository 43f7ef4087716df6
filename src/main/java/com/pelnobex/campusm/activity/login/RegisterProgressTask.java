/*
 * Opens a bar-style progress dialog that cannot be cancelled, showing the configuring message, on
 * the registration screen. It then starts a thread that runs kind 10 of UiDispatchRunnable against
 * this task.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class RegisterProgressTask implements Runnable {
   final RegisterAnonUser user;

   RegisterProgressTask(RegisterAnonUser user) {
      this.user = user;
   }

   public final void run() {
      RegisterAnonUser user = this.user;
      // The new dialog is stored on the screen so that later steps can dismiss it.
      user.progressDialog = new ProgressDialog(user);
      user.progressDialog.setProgressStyle(1);
      user.progressDialog.setTitle(DataHelper.getDatabaseString(user.getString(R.string.lp_pleaseWait)));
      user.progressDialog.setMessage(DataHelper.getDatabaseString(user.getString(R.string.lp_configuring_app)));
      user.progressDialog.setCancelable(false);
      user.progressDialog.setProgress(0);
      user.progressDialog.show();
      // The thread is named preSeedImages, and kind 10 sets what it runs.
      UiDispatchRunnable preSeedTask = new UiDispatchRunnable(this, 10);
      (new Thread(null, preSeedTask, "preSeedImages")).start();
   }
}
