/*
 * One-shot layout listener for the feedback dialog. It hooks up the type spinner's selection
 * handling once the view has been laid out.
 */
package com.pelnobex.campusm.dialog;

import android.view.ViewTreeObserver;

final class FeedbackLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final FeedbackDialog dialog;

	FeedbackLayoutListener(final FeedbackDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onGlobalLayout()
	{
		FeedbackDialog dialog = this.dialog;
		// Removing itself first means the global layout callback runs only once. This keeps it
		// from adding a new selection listener on every layout pass.
		dialog.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		// Mode 0 passes this listener as the target, and ItemSelectedListener reaches the dialog
		// through its dialog field.
		dialog.typeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 0));
	}
}
