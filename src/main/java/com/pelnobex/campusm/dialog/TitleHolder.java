package com.pelnobex.campusm.dialog;

import com.pelnobex.campusm.control.TextView;

/**
 * Holds one title view for a row, kept in the row's tag.
 */
final class TitleHolder
{
	public TextView titleView;
}
