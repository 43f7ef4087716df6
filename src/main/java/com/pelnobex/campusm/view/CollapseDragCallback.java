/*
 * Lets the child of a CollapsingView be dragged downward only, then on release either animates it
 * back to the top or slides it down by the container's full height. It calls the container's
 * collapse listener whenever the child's top reaches that height. It refuses to start a drag when
 * dragging is disabled, or when a RecyclerView inside a LinearLayout child can still scroll up.
 * All state lives in CollapsingView's fields (height, minHeight, dragEnabled, dragHelper,
 * collapseListener), which this callback reads but never writes.
 */
package com.pelnobex.campusm.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

final class CollapseDragCallback extends ViewDragHelper.Callback {

    final CollapsingView collapsingView;

    CollapseDragCallback(CollapsingView collapsingContainer){

        this.collapsingView = collapsingContainer;
    }
    @Override
    public final int clampViewPositionVertical(View child, int top, int dy) {

        // Any negative top becomes 0, so the child cannot move above its resting place; for
        // example, top -30 gives 0 and top 120 stays 120. There is no lower limit.
        return (top > 0) ? top : 0;
    }

    @Override
    public final int getViewVerticalDragRange(View child) {

        // A non-zero range lets ViewDragHelper accept vertical drags. The helper also uses this
        // range to scale settle animation times.
        return collapsingView.getMeasuredHeight();
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

        super.onViewPositionChanged(changedView, left, top, dx, dy);
        // This runs on every position change, both during the finger drag and during the settle
        // animation. While top is at or past height, the listener can therefore be called more
        // than once.
        if (top >= collapsingView.height) {
            if (collapsingView.collapseListener != null) {
                collapsingView.collapseListener.onCollapse();
            }
        }
    }

    // On touch up decide whether to put it back, or collapse it completely.
    @Override
    public final void onViewReleased(View releasedChild, float xvel, float yvel) {

        super.onViewReleased(releasedChild, xvel, yvel);
        // Example with height 1000 and minHeight 500: a release at top 300 moving at 200 px/s
        // settles back to 0, while the same release at 900 px/s settles to 1000. An upward fling
        // has negative yvel, so it only collapses if the top is already past minHeight.
        if (yvel >= 800 || releasedChild.getTop() >= collapsingView.minHeight) {
            collapsingView.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), collapsingView.height);
        } else {
            collapsingView.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
        }
        // Invalidating triggers CollapsingView.computeScroll, which keeps stepping the settle that
        // was started above.
        collapsingView.invalidate();
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {

        // This is checked only when a capture is attempted, so clearing the flag does not stop a
        // drag that is already under way.
        if(!collapsingView.dragEnabled) {
            return false;
        }
        if(child!=null && child instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) child;
            // Only the first RecyclerView among the layout's direct children decides. If it can
            // still scroll up (canScrollVertically(-1)), the gesture is left to the list. A
            // LinearLayout with no RecyclerView, or a child of any other type, is always captured.
            for(int i = 0; i<layout.getChildCount(); i++) {
                if(layout.getChildAt(i) instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) layout.getChildAt(i);
                    if(recyclerView.canScrollVertically(-1)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
