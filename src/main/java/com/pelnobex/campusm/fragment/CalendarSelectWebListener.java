/*
 * Finishes a timetable web-service call for the calendar selection page. After the base class
 * handles the parsed data, it may append a blended-view entry to the fragment's calendar list, and
 * then it posts DispatchRunnable code 3 to the UI thread.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.Map;

final class CalendarSelectWebListener extends TTWebServiceListener {
	final CalendarSelect calendarSelect;

	CalendarSelectWebListener(CalendarSelect csIn) {
		super();
		calendarSelect = csIn;
	}

	@Override
	public final void onReauthRequired(final String activityAction) {

	}

	@Override
	public final void finishedParsingData(final Map parsedData) {
		super.finishedParsingData(parsedData);

		CalendarSelect cs = calendarSelect;
		// The entry is added only when more than one calendar is already listed. For example, two
		// calendars with the flag set become three rows, and a single calendar stays one row.
		if (cs.calendars.size() > 1) {
			if (cs.app.startupData.containsKey("showBlendedViewInCalendar")) {
				if (cs.app.startupData.get("showBlendedViewInCalendar") != null) {
					// If the key is missing or its value is null, the earlier checks skip the
					// entry instead of throwing.
					if (cs.app.startupData.get("showBlendedViewInCalendar").equals("Y")) {
						/* Add a blended view entry to the calendar list. */
						CalendarRootPageData rootPageData = new CalendarRootPageData();
						rootPageData.setOrder("");
						rootPageData.setDesc(DataHelper.getDatabaseString(cs.getString(R.string.lp_blendedView)));
						rootPageData.setCalType("RBkepSmpCKBVZpMZXvJxZqQmLyEeRDMh");
						cs.calendars.add(rootPageData);
					}
				}
			}
		}
		cs.getActivity().runOnUiThread(new DispatchRunnable(this, 3));
	}
}
