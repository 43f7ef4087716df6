package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Implementation of the general-purpose permissions dialog
 * click listener for the WebApp owner.
 * <p>
 * Depending on which option index is selected, it can either open
 * the application's specific configuration menu in the phone
 * system settings, or dismiss the dialog.
 */
final class PermissionRationaleClickListener implements DialogInterface.OnClickListener {
	/**
	 * 0 only dismisses, and any other value opens the app settings. StoragePermissionListener
	 * passes 1 for the positive button and 0 for the negative one.
	 */
	public final int which;
	final StoragePermissionListener permissionListener;

	/**
	 * Sole constructor.
	 *
	 * @param permissionListenerIn The owning permission listener.
	 * @param whichIn The selected option index.
	 */
	public PermissionRationaleClickListener(StoragePermissionListener permissionListenerIn, int whichIn) {
		which = whichIn;
		permissionListener = permissionListenerIn;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		// The button id from the dialog is ignored, because the action is fixed when the listener
		// is built.
		switch (which) {
			case 0: { /* Dismiss */
				dialog.dismiss();
				return;
			}
			default: { /* Open Android settings menu. */
				((FragmentHolder) permissionListener.webApp.getActivity()).launchAppSettingsIntent();
				// The dialog is dismissed after launching settings so it is gone when the user
				// returns.
				dialog.dismiss();
				return;
			}
		}
	}
}
