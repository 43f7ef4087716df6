package com.pelnobex.councilm.dialog;

import com.pelnobex.campusm.control.TextView;

/**
 * Inner-class to cache the views per list-item.
 */
final class SchoolViewHolder
{
	/**
	 * TextView to display the distance of the school.
	 */
	public TextView distanceView;

	/**
	 * TextView to display the title of the school.
	 */
	public TextView titleView;
}
