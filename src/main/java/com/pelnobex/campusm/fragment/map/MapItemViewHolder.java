/*
 * Holds a map row's title, value and subtitle text views for reuse across recycled rows.
 */
package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.control.TextView;

final class MapItemViewHolder {
	public TextView titleView;
	public TextView valueView;
	public TextView subtitleView;
}
