/*
 * Adds minTouchArea pixels of space above the first row and below the last row of the details
 * list. Other rows get no added offset.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class DetailItemDecoration extends RecyclerView.ItemDecoration {

	final CombiCalendarDetailsFragment detailsFragment;

	DetailItemDecoration(CombiCalendarDetailsFragment detailsFragment) {
		this.detailsFragment = detailsFragment;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int itemPosition = parent.getLayoutManager().getPosition(view);
		CombiCalendarDetailsFragment detailsFragment = this.detailsFragment;

		// With only one row both checks hold, so that row is padded above and below.
		if (itemPosition == 0) {
			outRect.top = (int) detailsFragment.minTouchArea;
		}

		if (itemPosition == detailsFragment.items.size() - 1) {
			outRect.bottom = (int) detailsFragment.minTouchArea;
		}
	}
}
