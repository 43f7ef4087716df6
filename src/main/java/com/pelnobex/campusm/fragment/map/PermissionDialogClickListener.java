/*
 * Handles the buttons of the location permission-denied dialog. Index 0 dismisses it, and any
 * other index opens the app's settings through the hosting activity and then dismisses it.
 */
package com.pelnobex.campusm.fragment.map;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener{

	/**
	 * Fixed per button when it is built; the which argument from the dialog is not consulted.
	 */
	public final int buttonIndex;
	final LocationToggleListener handler;

	public PermissionDialogClickListener (LocationToggleListener locationToggleListener, int index){
		buttonIndex = index;
		handler = locationToggleListener;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {

		//Check which button was clicked
		switch (buttonIndex){
		case 0:
			//Cancel button
			dialog.dismiss();
			break;

		default:
			//Settings button
			FragmentHolder fragmentHolder = (FragmentHolder)handler.fragment.getActivity();

			//Start the settings activity
			fragmentHolder.launchAppSettingsIntent();

			//Dismiss the dialog
			dialog.dismiss();

		}

	}

}
