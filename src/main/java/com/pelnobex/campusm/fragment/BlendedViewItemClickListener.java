/*
 * Navigates the holding activity to screen 47 when a calendar selection row is tapped, sending the
 * blended-view label under "desc"; the view, position and id are ignored, so every row it serves
 * opens the same screen.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

/**
 * Implementation of the item click listener for the calendar
 * selection page. Navigates with the blended view description.
 */
final class BlendedViewItemClickListener implements AdapterView.OnItemClickListener {
	final CalendarSelect calendarSelect;

	/**
	 * Sole constructor.
	 */
	BlendedViewItemClickListener(CalendarSelect calendarSelectIn) {
		calendarSelect = calendarSelectIn;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View ignored1, final int ignored2, final long ignored3) {
		Bundle sendBundle = new Bundle();
		CalendarSelect select = calendarSelect;
		// The label is built through DataHelper.getDatabaseString from the same string resource
		// that CalendarSelectWebListener uses for the blended entry, so both show the same text.
		sendBundle.putString("desc", DataHelper.getDatabaseString(select.getString(R.string.lp_blendedView)));
		((FragmentHolder) select.getActivity()).navigate(47, sendBundle);
		return;
	}
}
