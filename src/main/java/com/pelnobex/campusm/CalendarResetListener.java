/*
 * Dialog click listener that sets CalendarSelect.hasrun to false whichever button is pressed.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;

import com.pelnobex.campusm.fragment.CalendarSelect;

final class CalendarResetListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CalendarSelect.hasrun = false;
	}
}
