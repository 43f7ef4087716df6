/*
 * Handles the buttons of the alert that appears when photo permissions are denied, choosing by the
 * action code.
 */
package com.pelnobex.councilm.dialog;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
	
	final PhotoPermissionListener parent;
	public final int action;
	
	public PermissionDialogClickListener(PhotoPermissionListener parent, int action) {
		
		this.action = action;
		
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		switch(action) {
		
		// Code 0, the cancel button, only closes the alert.
		case 0:
			dialog.dismiss();
			break;
			
		// Any other code opens app settings through the host activity, which must be a
		// FragmentHolder.
		default:
			((FragmentHolder) parent.dialog.getActivity()).launchAppSettingsIntent();
			dialog.dismiss();
			break;
		}
	}
}
