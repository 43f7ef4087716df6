/*
 * Vertical list layout manager whose smooth scrolls use a CombiSmoothScroller. It ignores any
 * scroll target outside the adapter's current item range.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CombiLinearLayoutManager extends LinearLayoutManager {
    public CombiLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller linearSmoothScroller = new CombiSmoothScroller(this, recyclerView.getContext());

        // Positions outside the range, including -1, are dropped silently rather than passed on.
        if (position >= 0 && position < recyclerView.getAdapter().getItemCount()) {
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);

        }
    }
}
