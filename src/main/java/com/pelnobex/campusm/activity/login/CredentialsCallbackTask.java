/*
 * Runs one follow-up step for the SSO credentials screen, chosen by the integer kind set in the
 * constructor. Kind 0 starts SSO login against the endpoint in the screen's auth map, and kind 1
 * hides the web view. Kind 2 drops the current recent profile and switches the app back to the
 * profile id held in the screen's errorMessage field. Any other kind closes the progress dialog
 * and hands the screen over to the main holder activity.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class CredentialsCallbackTask implements Runnable {
   public final int kind;
   final HomeViewSSOSetupUniversityCredentials credentials;

   public CredentialsCallbackTask(HomeViewSSOSetupUniversityCredentials credentials, int kind) {
      this.kind = kind;
      this.credentials = credentials;
   }

   public final void run() {
      int kind = this.kind;
      HomeViewSSOSetupUniversityCredentials credentials = this.credentials;
      switch(kind) {
         case 0:
            // The endpoint is read from the authAccess map without a check, so a missing
            // authEndpoint key passes null to the static login helper.
            HomeViewSSOSetupUniversityCredentials.performSsoLogin(credentials, (String)credentials.authAccess.get("authEndpoint"));
            return;
         case 1:
            // The web view keeps its layout space.
            credentials.webView.setVisibility(View.INVISIBLE);
            return;
         case 2: {
            cmApp application = (cmApp)credentials.getApplication();
            application.recentManager.deleteRecentProfileAndMenuItem(application.profileId);
            // ProfileSelectionTask stores the previous app.profileId in errorMessage before it
            // switches profiles, so this case restores that id. It then reloads the startup data
            // and language pack for it.
            String profileId = application.profileId = credentials.errorMessage;
            application.startupData = application.dh.getStartupData(profileId);
            application.switchLanguagePack();
            if(credentials.progressBar != null) {
               credentials.progressBar.setVisibility(View.GONE);
            }
            if(credentials.progressDialog != null) {
               // Any exception from dismiss is swallowed, and the field then stays set because the
               // null assignment comes after dismiss.
               try {
                  credentials.progressDialog.dismiss();
                  credentials.progressDialog = null;
               } catch (Exception e) {
               }
            }
            return;
         }
         default: {
            cmApp application = (cmApp)credentials.getApplication();
            if(credentials.progressDialog != null) {
               try {
                  credentials.progressDialog.dismiss();
                  credentials.progressDialog = null;
               } catch (Exception e) {
               }
            }
            // The screen is stored in the app's tbd map under UNIAUTHSETUP before the holder
            // activity starts. This lets code that reads that key reach it.
            application.tbd.put("UNIAUTHSETUP", credentials);
            credentials.startActivity(new Intent(credentials, FragmentHolder.class));
            // History is cleared only after startActivity has been called.
            application.clearHistoryList();
            return;
         }
      }
   }
}
