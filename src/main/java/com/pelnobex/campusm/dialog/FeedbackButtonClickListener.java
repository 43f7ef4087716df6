/*
 * Click handler for the feedback dialog's two buttons, chosen by which.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;

final class FeedbackButtonClickListener implements View.OnClickListener
{
	public final int which;
	final FeedbackDialog dialog;

	public FeedbackButtonClickListener(FeedbackDialog dialog, int i)
	{
		this.which = i;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		FeedbackDialog dialog = this.dialog;
		// Type 0 sends the feedback; any other value closes the dialog without sending.
		switch (this.which)
		{
			case 0:
				FeedbackDialog.sendFeedback(dialog);
				break;

			default:
				dialog.getDialog().dismiss();
				break;
		}
	}
}
