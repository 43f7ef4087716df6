/*
 * Asks the user to confirm checking out of a class, with localised title, message and button
 * texts. The confirm button gets DialogActionListener mode 1 and cancel gets mode 0, and both are
 * given this listener.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.app.AlertDialog;
import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class CheckoutClickListener implements View.OnClickListener {
   final BeaconRegisterFragment registerFragment;

   CheckoutClickListener(BeaconRegisterFragment registerFragment) {
      this.registerFragment = registerFragment;
   }

   @Override
   public final void onClick(View v) {
      // The fragment must be attached, since its activity is the dialog's context.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.registerFragment.getActivity());
      builder.setTitle(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_confirmCheckout)))
      .setMessage(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_areYouSure_toCheckoutOfClass)))
      .setPositiveButton(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_checkOut)), new DialogActionListener(this, 1))
      .setNegativeButton(DataHelper.getDatabaseString(this.registerFragment.getString(R.string.lp_Cancel)), new DialogActionListener(this, 0))
      .create().show();
   }
}
