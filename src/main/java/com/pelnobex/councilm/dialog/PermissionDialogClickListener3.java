package com.pelnobex.councilm.dialog;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * OnClickListener for the permission alert dialog.
 */
final class PermissionDialogClickListener3 implements DialogInterface.OnClickListener
{
	/**
	 * The object for which this object is a sub-object.
	 */
	final CameraPermissionClickListener owner;

	/**
	 * Which button this listener handles: 0 for cancel, anything else for settings.
	 */
	public final int which;

	/**
	 * Initializes a new instance of the Listener.
	 *
	 * @param owner The object for which this object is a sub-object.
	 * @param which Which button this listener handles: 0 for cancel, anything else for settings.
	 */
	public PermissionDialogClickListener3(final CameraPermissionClickListener owner, final int which)
	{
		this.which = which;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		// Any value other than 0 opens the app settings, so the positive button is passed 1.
		switch (this.which) {
			case 0: {
				//Cancel
				dialogInterface.dismiss();

				break;
			}

			default: {
				//Start Settings
				((FragmentHolder)this.owner.dialog.getActivity()).launchAppSettingsIntent();
				dialogInterface.dismiss();

				break;
			}
		}
	}
}
