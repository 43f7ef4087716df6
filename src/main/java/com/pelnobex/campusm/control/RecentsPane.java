/*
 * A SlidingPaneLayout whose touch handling can be narrowed and switched off. Each constructor
 * reads a dimension resource into touchWidth. onInterceptTouchEvent lets the parent decide only
 * for down events or for events within that width. When sliding is disabled, it takes every event
 * it reaches so that onTouchEvent can hand the event to the second child instead of moving the
 * pane.
 */
package com.pelnobex.campusm.control;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.keele.R;

public class RecentsPane extends SlidingPaneLayout
{

	private boolean slidingEnabled = true;
	/**
	 * Width in pixels, as returned by getDimension, measured from the view's left edge; 0 until a
	 * constructor has read the resource.
	 */
	private float touchWidth = 0;

	public RecentsPane(Context context)
	{
		super(context);
		Resources r = context.getResources();
		touchWidth = r.getDimension(R.dimen.sliding_panel_touch_width);
	}

	public RecentsPane(Context context, AttributeSet attributeSet)
	{

		super(context, attributeSet);
		Resources r = context.getResources();
		touchWidth = r.getDimension(R.dimen.sliding_panel_touch_width);

	}

	public RecentsPane(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		Resources r = context.getResources();
		touchWidth = r.getDimension(R.dimen.sliding_panel_touch_width);
	}

	public boolean isSlidingEnabled()
	{
		return slidingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean allow = false;
		// only touches starting within the touch width may open the pane
		if(ev.getAction() != MotionEvent.ACTION_DOWN && ev.getX() > touchWidth)
		{
			// A move or up event further right than touchWidth returns here before the
			// slidingEnabled check, so it is neither intercepted nor redirected even when sliding
			// is off.
			return false;
		}
		try
		{
			// An exception thrown by the parent is logged and swallowed, leaving allow false so
			// the event still reaches the children.
			allow = super.onInterceptTouchEvent(ev);
		}
		catch(Exception e)
		{
			
			Dbg.e("RecentsPane: decompressInputStreamIfCompressed", "error in decompressInputStreamIfCompressed ", e);
			e.printStackTrace();
		}
		if(slidingEnabled == false) //disable sliding if we want 
		{
			allow = true;
		}
		return allow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(slidingEnabled == false) //disable sliding if we want 
		{
			// Needs at least two children; the event goes straight to the second one and is
			// reported as handled, so the pane never moves.
			getChildAt(1).dispatchTouchEvent (ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setSlidingEnabled(boolean slidingEnabled)
	{
		this.slidingEnabled = slidingEnabled;
	}
}
