/*
 * Shows a not-connected alert on the profile groups screen, saying an internet connection is
 * needed to switch to a profile not used before.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.content.Context;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ProfileGroupsNotConnectedDialog implements Runnable {
   final HomeViewProfileGroups groups;

   ProfileGroupsNotConnectedDialog(HomeViewProfileGroups groups) {
      this.groups = groups;
   }

   public final void run() {
      // Same title, message and button as RegisterNotConnectedDialog, but the profile groups
      // screen is the Context, and OK only dismisses.
      Context context = this.groups;
      (new AlertDialog.Builder(context))
         .setTitle(DataHelper.getDatabaseString(context.getString(R.string.lp_not_connected)))
         .setMessage(DataHelper.getDatabaseString(context.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before)))
         .setPositiveButton(DataHelper.getDatabaseString(context.getString(R.string.lp_OK)), null)
         .show();
   }
}
