/*
 * Shows an alert on the university credentials setup screen telling the user that details must be
 * entered, with a single OK button.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.content.Context;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class MissingDetailsDialog implements Runnable {
   final HomeViewSetupUniversityCredentials credentials;

   MissingDetailsDialog(HomeViewSetupUniversityCredentials credentials) {
      this.credentials = credentials;
   }

   public final void run() {
      // The activity serves as the Context for both the builder and the string lookups. The null
      // button listener means OK only dismisses the alert.
      Context context = this.credentials;
      (new AlertDialog.Builder(context))
         .setMessage(DataHelper.getDatabaseString(context.getString(R.string.lp_must_enter_details)))
         .setPositiveButton(DataHelper.getDatabaseString(context.getString(R.string.lp_OK)), null)
         .show();
   }
}
