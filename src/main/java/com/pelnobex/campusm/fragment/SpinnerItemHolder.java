/*
 * Holds a spinner row's title view, stored as the row's tag for reuse.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.control.TextView;

final class SpinnerItemHolder {
	
	public TextView textView;
}
