/*
 * Runs one follow-up step for the university credentials setup screen, chosen by kind. Kind 0
 * closes the progress dialog, clears history and opens the main holder activity in place of the
 * setup screen. Kind 1 runs the screen's static authenticate step. Any other kind closes the
 * progress dialog and marks login as no longer in progress.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class SetupCallbackTask implements Runnable {
   public final int kind;
   final HomeViewSetupUniversityCredentials credentials;

   public SetupCallbackTask(HomeViewSetupUniversityCredentials credentials, int kind) {
      this.kind = kind;
      this.credentials = credentials;
   }

   public final void run() {
      int kind = this.kind;
      HomeViewSetupUniversityCredentials credentials = this.credentials;
      switch(kind) {
         case 0: {
            if(credentials.progressDialog != null) {
               try {
                  credentials.progressDialog.dismiss();
                  credentials.progressDialog = null;
               } catch (Exception e) {
               }
            }
            ((cmApp)credentials.getApplication()).clearHistoryList();
            Intent intent = new Intent(credentials, FragmentHolder.class);
            // The main screen starts without the setup screens below it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            credentials.startActivity(intent);
            // finish removes the setup screen itself once the holder activity has been started.
            credentials.finish();
            return;
         }
         case 1:
            HomeViewSetupUniversityCredentials.authenticate(credentials);
            return;
         default:
            if(credentials.progressDialog != null) {
               try {
                  credentials.progressDialog.dismiss();
                  credentials.progressDialog = null;
               } catch (Exception e) {
               }
            }
            // The flag is reset after the dialog closes, whether or not dismiss threw.
            credentials.loginInProgress = false;
            return;
      }
   }
}
