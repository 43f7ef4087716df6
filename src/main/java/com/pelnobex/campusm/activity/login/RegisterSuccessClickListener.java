package com.pelnobex.campusm.activity.login;

import android.app.Activity;
import android.content.DialogInterface;

final class RegisterSuccessClickListener implements DialogInterface.OnClickListener {
   final RegisterAnonUserUpdater task;

   RegisterSuccessClickListener(RegisterAnonUserUpdater task) {
      this.task = task;
   }

   /**
    * Reports success and closes the registration screen, then also closes the
    * anon-login screen if an instance is still registered.
    */
   public final void onClick(DialogInterface dialog, int which) {
      RegisterAnonUserUpdater task = this.task;
      task.activity.setResult(Activity.RESULT_OK);
      task.activity.finish();
      if(LoginFromAnonUser.getInstance() != null) {
         LoginFromAnonUser.getInstance().finish();
      }
   }
}
