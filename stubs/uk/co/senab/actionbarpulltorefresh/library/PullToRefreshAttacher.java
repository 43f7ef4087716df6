/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library), which the
 * package registry does not serve. Written from its users (NewsViewRefreshListener,
 * map/PositionListRefreshListener and the activity that attaches their views): a view added with
 * its listener watches its own touches; a downward pull of at least PULL_DP dp that starts while
 * the view is scrolled to its top starts a refresh and calls the listener once, and no new refresh
 * starts until setRefreshComplete() ends it. No header or progress bar is drawn.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /**
     * A fixed pull length in this stub; the library sets the needed pull as a fraction of the
     * view's height.
     */
    private static final int PULL_DP = 96;
    private static final Map<Activity, PullToRefreshAttacher> attachers = new WeakHashMap<>();

    private final float pullDistance;
    private boolean refreshing;

    private PullToRefreshAttacher(Activity activity) {
        pullDistance = PULL_DP * activity.getResources().getDisplayMetrics().density;
    }

    /** The attacher of this activity, made on first use. */
    public static synchronized PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = attachers.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity);
            attachers.put(activity, attacher);
        }
        return attacher;
    }

    public void addRefreshableView(View view, OnRefreshListener listener) {
        view.setOnTouchListener(new PullListener(listener));
    }

    public void removeRefreshableView(View view) {
        view.setOnTouchListener(null);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    private final class PullListener implements View.OnTouchListener {
        private final OnRefreshListener listener;
        private float startY = Float.NaN;

        PullListener(OnRefreshListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = view.canScrollVertically(-1) ? Float.NaN : event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (!Float.isNaN(startY) && event.getY() - startY >= pullDistance && !refreshing) {
                        startY = Float.NaN;
                        refreshing = true;
                        listener.onRefreshStarted(view);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startY = Float.NaN;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startY = Float.NaN;
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
