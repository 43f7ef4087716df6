/*
 * Button listener that dismisses a feedback dialog's alert. Only type 0 does anything.
 */
package com.pelnobex.campusm.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	public final int which;
	final DialogFragment fragment;

	public DismissClickListener(DialogFragment fragment, int type)
	{
		this.which = type;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// For type 0 the fragment must be a FeedbackDialog, or the cast fails. Any other type
		// leaves the click unhandled.
		switch (this.which)
		{
			case 0:
				((FeedbackDialog) fragment).alertDialog.dismiss();
				break;
		}
	}
}
