/*
 * Holds the title view of one feedback spinner row for reuse.
 */
package com.pelnobex.campusm.dialog;

import com.pelnobex.campusm.control.TextView;

final class SpinnerItemHolder
{
	public TextView titleView;
}
