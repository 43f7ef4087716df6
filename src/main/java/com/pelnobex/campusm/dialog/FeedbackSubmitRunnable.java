/*
 * Submits the feedback form's values through FeedbackDialog.submitFeedback. On success it posts
 * the success follow-up to the dialog's handler.
 */
package com.pelnobex.campusm.dialog;

final class FeedbackSubmitRunnable implements Runnable
{
	final FeedbackDialog dialog;
	final String          subject;
	final String          message;
	final int             rating;

	FeedbackSubmitRunnable(final FeedbackDialog dialog, final String subject, final String message, final int rating)
	{
		this.dialog  = dialog;
		this.subject = subject;
		this.message = message;
		this.rating  = rating;
	}

	@Override
	public final void run()
	{
		FeedbackDialog dialog = this.dialog;
		// The spinner selections are read when run executes, not when the runnable was made, while
		// subject, message and rating were fixed at construction.
		if (FeedbackDialog.submitFeedback
		(
			dialog,
			dialog.type,
			this.subject,
			this.message,
			this.rating,
			dialog.typeSpinner   .getSelectedItemPosition(),
			dialog.problemSpinner.getSelectedItemPosition()
		))
		{
			// This runs only when submitFeedback returns true; on false this runnable posts
			// nothing. Case 0 of FeedbackResultRunnable expects this object as its target.
			dialog.handler.post(new FeedbackResultRunnable(this, 0));
		}
	}
}
