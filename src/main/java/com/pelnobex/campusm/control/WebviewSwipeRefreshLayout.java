/*
 * Pull-to-refresh container whose gesture handling depends on whether a WebView is known. The
 * WebView comes from the two-argument constructor or, failing that, from the first child once the
 * layout is attached. With a WebView, checkScrollWithinBoundary returns false, so
 * onInterceptTouchEvent never intercepts and canChildScrollUp reports false. With no WebView, both
 * methods defer to SwipeRefreshLayout.
 */
package com.pelnobex.campusm.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnobex.campusm.Dbg;

/*
 * SwipeRefreshLayout wrapping a WebView; it only intercepts touches while no WebView is attached.
 */
public class WebviewSwipeRefreshLayout extends SwipeRefreshLayout {
    private WebView webView;

    public WebviewSwipeRefreshLayout(Context context, WebView webView) {
        super(context);
        // In the layout editor the WebView argument is ignored and the field stays null.
        if (isInEditMode()) {
            return;
        }
        this.webView = webView;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (checkScrollWithinBoundary()) {
            boolean b = super.onInterceptTouchEvent(ev);
            return b;
        }
        return false;
    }

    @Override
    public boolean canChildScrollUp() {
        if (checkScrollWithinBoundary()) {
            return super.canChildScrollUp();
        }
        return false;
    }

    /**
     * Returns true only when webView is null; otherwise it logs the root view and the current
     * vertical scroll offset and returns false, whatever that offset is.
     */
    public boolean checkScrollWithinBoundary() {
        if (webView != null)
        {
            View topmost = webView.getRootView();
            if(topmost!=null)
            {
                Dbg.i("WEBVIEWSWIPE", "topmost wasn't null!");
                Dbg.i("WEBVIEWSWIPE", topmost.toString());
                Dbg.i("WEBVIEWSWIPE", "topmost: " + topmost.getClass().getName());
            }
            Dbg.i("WEBVIEWSWIPE", "Scroll position: " + webView.getScrollY());
            webView.getScrollY();
            return false;
        } else {
            return true;
        }
    }

    /*
     * Use the first child as the WebView if none was given
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the parent's attach so the children exist; a WebView passed to the
        // constructor is kept, and a first child of any other type leaves webView null so the
        // parent's behaviour stays in force.
        if (webView == null && getChildCount() > 0) {
            if (getChildAt(0) instanceof WebView) {
                webView = (WebView) getChildAt(0);
            } else {
                Dbg.e("WEBVIEWSWIPE", "Child at position 0 is not a WebView. Aborting.");
            }
        }
    }

    public WebviewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WebviewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
