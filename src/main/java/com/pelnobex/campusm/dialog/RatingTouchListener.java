/*
 * Makes each tap on the rating bar step the rating up by one, wrapping back to zero after the
 * maximum.
 */
package com.pelnobex.campusm.dialog;

import android.view.MotionEvent;
import android.view.View;

final class RatingTouchListener implements View.OnTouchListener
{
	final FeedbackDialog dialog;

	RatingTouchListener(final FeedbackDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			final FeedbackDialog dialog = this.dialog;
			// Example with max 5: a rating of 4 becomes 5, and a rating of 5 gives 6 > 5, so it
			// resets to 0.
			if (dialog.ratingBar.getRating() + 1 > dialog.ratingBar.getMax())
			{
				dialog.ratingBar.setRating(0);
			}
			else
			{
				dialog.ratingBar.setRating(dialog.ratingBar.getRating() + 1);
			}

			dialog.ratingBar.invalidate();
		}

		// consume the event so the rating bar's own touch handling does not run
		return true;
	}
}
