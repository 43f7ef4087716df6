/*
 * Keeps the rating bar's accessibility description in step with its value.
 */
package com.pelnobex.campusm.dialog;

import android.widget.RatingBar;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener
{
	final FeedbackDialog dialog;

	RatingChangeListener(final FeedbackDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
	{
		// The rating is cut to an int before the text is built, so 3.5 is read out as 3 followed
		// by the star word.
		dialog.ratingBar.setContentDescription((int) rating + " " + DataHelper.getDatabaseString(dialog.getString(R.string.lp_star)));
	}
}
