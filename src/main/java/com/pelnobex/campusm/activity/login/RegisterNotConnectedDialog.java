/*
 * Shows a not-connected alert on the anonymous registration screen, saying an internet connection
 * is needed to switch to a profile not used before.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.content.Context;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class RegisterNotConnectedDialog implements Runnable {
   final RegisterAnonUser user;

   RegisterNotConnectedDialog(RegisterAnonUser user) {
      this.user = user;
   }

   public final void run() {
      // The registration screen is the Context. OK has a null listener, so it only dismisses the
      // alert.
      Context context = this.user;
      (new AlertDialog.Builder(context))
         .setTitle(DataHelper.getDatabaseString(context.getString(R.string.lp_not_connected)))
         .setMessage(DataHelper.getDatabaseString(context.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before)))
         .setPositiveButton(DataHelper.getDatabaseString(context.getString(R.string.lp_OK)), null)
         .show();
   }
}
