package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.calendar.CalendarViewControllerListViewAdpter;

/**
 * Shows the result of an OAuth calendar views reply on the select screen: mode 0 (a status
 * reply) only ends the progress; any other mode also shows the new list.
 */
final class CalendarSelectTask implements Runnable {

	public final int mode;
	final CalendarAuthListener listener;

	CalendarSelectTask(CalendarAuthListener listener, int mode) {
		this.listener = listener;
		this.mode = mode;
	}

	@Override
	public final void run() {
		if (mode != 0) {
			listener.select.calendars.clear();
			listener.select.calendars.addAll(listener.shown);
			((CalendarViewControllerListViewAdpter) listener.select.listView.getAdapter()).notifyDataSetChanged();
		}
		CalendarSelect.postUiUpdate(listener.select);
	}
}
