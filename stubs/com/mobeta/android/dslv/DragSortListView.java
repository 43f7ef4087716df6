/*
 * Stand-in for DragSortListView (com.mobeta.android.dslv), which the package registry does not
 * serve. Written from its callers (fragment/NewsList, NewsListDropListener): a ListView whose drag
 * can be switched on; while it is on, a touch that goes down on one row and comes up on another
 * drops the first row there, and the drop listener gets (from, to) as adapter positions. The
 * listener moves the data; the list itself only reports. There is no floating row drawn while
 * dragging.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private boolean dragEnabled = true;
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        dragFrom = INVALID_POSITION;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /** Drops the row at adapter position from onto position to, as the end of a drag does. */
    public void drop(int from, int to) {
        if (dragEnabled && dropListener != null && from != to) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While drag is on, every touch is taken here and none reaches ListView, so rows neither
        // click nor scroll. The real list still does both outside a drag.
        return dragEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            return super.onTouchEvent(ev);
        }
        int at = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = at;
                break;
            case MotionEvent.ACTION_UP:
                if (dragFrom != INVALID_POSITION && at != INVALID_POSITION) {
                    drop(dragFrom - getHeaderViewsCount(), at - getHeaderViewsCount());
                }
                dragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
            default:
                break;
        }
        return true;
    }
}
