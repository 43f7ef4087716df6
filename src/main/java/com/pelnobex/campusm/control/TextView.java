package com.pelnobex.campusm.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own TextView, used by the layouts and screens in place of the platform one.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
	}

	/**
	 * These match the platform constructors, so layouts can inflate it with attributes and a
	 * style.
	 */
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
