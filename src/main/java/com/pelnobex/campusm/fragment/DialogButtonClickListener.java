/*
 * Handles a location-permission dialog button by action: action 0 calls the owner's callback with
 * its origin and two false flags, and any other action opens the app's settings through the
 * FragmentHolder activity and dismisses the dialog.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class DialogButtonClickListener implements DialogInterface.OnClickListener {
	
	public final int action;
	final LocationPermissionListener owner;
	
	public DialogButtonClickListener(final LocationPermissionListener owner, final int action) {
		this.action = action;
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (this.action) {
			case 0:
				this.owner.callback.invoke(this.owner.origin, false, false);
				break;
				
				default:
					((FragmentHolder) this.owner.alertHost.app.getActivity()).launchAppSettingsIntent();
					dialog.dismiss();
					break;
		}
	}
}
