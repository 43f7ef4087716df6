/*
 * Buttons for the storage-permission denied alert built by ShareClickListener.
 */
package com.pelnobex.campusm.dialog;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionRationaleClickListener implements DialogInterface.OnClickListener
{
	public final int which;
	final ShareClickListener owner;

	public PermissionRationaleClickListener(ShareClickListener owner, int i)
	{
		which = i;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (this.which)
		{
			// Type 0 only closes the alert.
			case 0:
				dialog.dismiss();
				break;

			default:
				((FragmentHolder) owner.dialog.getActivity()).launchAppSettingsIntent();
				dialog.dismiss();
				break;
		}
	}
}
