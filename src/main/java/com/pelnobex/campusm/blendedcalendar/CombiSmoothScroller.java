/*
 * Smooth-scrolls the list by asking the combi layout manager for the direction to the target
 * position. On vertical scrolls it stops with the target's top edge aligned to the top of the
 * list.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

final class CombiSmoothScroller extends LinearSmoothScroller {

	final CombiLinearLayoutManager layoutManager;

	public CombiSmoothScroller(CombiLinearLayoutManager layoutManager, Context context) {
		super(context);
		this.layoutManager = layoutManager;
	}

	@Override
	public final PointF computeScrollVectorForPosition(int targetPosition) {
		return layoutManager.computeScrollVectorForPosition(targetPosition);
	}

	@Override
	protected final int getVerticalSnapPreference() {
		return SNAP_TO_START;
	}
}
