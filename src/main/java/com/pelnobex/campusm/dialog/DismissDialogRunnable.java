/*
 * Runnable that dismisses a ShareDialog when it runs.
 */
package com.pelnobex.campusm.dialog;

import androidx.fragment.app.DialogFragment;

final class DismissDialogRunnable implements Runnable
{
	public final int which;
	final ShareDialog dialog;

	public DismissDialogRunnable(ShareDialog shareDialog, int i)
	{
		this.which = i;
		this.dialog = shareDialog;
	}

	@Override
	public final void run()
	{
		DialogFragment dialog = this.dialog;
		// Both branches dismiss the dialog, so the value of which does not change the outcome.
		switch (which)
		{
			case 0:
				dialog.dismiss();
				break;

			default:
				dialog.dismiss();
				break;
		}
	}
}
