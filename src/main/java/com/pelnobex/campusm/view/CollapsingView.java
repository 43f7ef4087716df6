/*
 * A FrameLayout whose child can be dragged down to collapse, driven by a ViewDragHelper with
 * CollapseDragCallback. The helper is created in onAttachedToWindow, and the touch and
 * computeScroll overrides depend on it already existing. onSizeChanged records the full height and
 * half of it; the callback uses these as the collapsed position and the release threshold.
 * computeScroll then runs the settle animation frame by frame.
 */
package com.pelnobex.campusm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.pelnobex.campusm.Dbg;

public class CollapsingView extends FrameLayout{

    /**
     * Shared with CollapseDragCallback, which calls settleCapturedViewAt on it when the child is
     * released.
     */
    ViewDragHelper dragHelper;
    /**
     * The last measured height, used as the collapsed top position.
     */
    int height;
    /**
     * Half of height: a slow release above this top snaps back, and a release at or below it
     * collapses.
     */
    int minHeight;
    /**
     * May stay null; the callback checks for null before calling it.
     */
    CollapseListener collapseListener;
    boolean dragEnabled = true;

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling returns true while the animation is still moving. Posting an invalidate
        // brings this method back on the next frame until the settle ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void enableDrag(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A sensitivity below 1 divides the default touch slop by 0.8, so a slightly longer move
        // is needed before a drag starts.
        dragHelper = ViewDragHelper.create(this,0.8f, new CollapseDragCallback(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the helper sees a drag begin, the event stream is taken from the children and goes
        // to onTouchEvent.
        if (dragHelper.shouldInterceptTouchEvent(ev)) {
            return true;
        } else return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        // For example, h = 1000 gives minHeight 500.
        minHeight = height / 2;
        Dbg.d("COLLAPSINGVIEW","Height: " + height + " / Min Height: " + minHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always returning true keeps the rest of the gesture coming here, including events that
        // did not start a drag.
        return true;
    }

    public void setCollapseListener(CollapseListener collapseListener) {
        this.collapseListener = collapseListener;
    }

    public CollapsingView(Context context) {
        super(context);
    }

    public CollapsingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CollapseListener{
        public void onCollapse();
    }
}
