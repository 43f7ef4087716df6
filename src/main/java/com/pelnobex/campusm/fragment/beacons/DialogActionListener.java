/*
 * Handles dialog buttons by action code. Action 1 checks out the current session through the
 * fragment held by a CheckoutClickListener target, and every other code only dismisses.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.content.DialogInterface;

final class DialogActionListener implements DialogInterface.OnClickListener {
	final public int action;
	final Object target;

    public DialogActionListener(Object target, int action)
    {
      this.action = action;
      this.target = target;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(action)
		{
			case 0:
				dialog.dismiss();
			break;
			case 1:
				// Action 1 requires the target to be a CheckoutClickListener; any other target
				// would fail the cast.
				BeaconRegisterFragment.checkOutCurrent(((CheckoutClickListener)target).registerFragment);
				dialog.dismiss();
			break;
			default:
				dialog.dismiss();
			break;
		}
	}
}
