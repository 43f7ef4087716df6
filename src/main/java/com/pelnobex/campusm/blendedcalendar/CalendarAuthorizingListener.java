/*
 * When web-page authorisation finishes, asks the shared timetable singleton to check and refresh
 * calendar views for the owning fragment, passing the fragment's stale-views callback.
 */
package com.pelnobex.campusm.blendedcalendar;

import com.pelnobex.campusm.fragment.AuthorizingFragmentListener;
import com.pelnobex.campusm.util.timetable.main.TTMain;

final class CalendarAuthorizingListener implements AuthorizingFragmentListener {

	final CombiCalendarFragment fragment;

	CalendarAuthorizingListener(CombiCalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void finishedWebPageAuthorising() {
		CombiCalendarFragment fragment = this.fragment;

		// A detached fragment has no context, so the refresh is skipped.
		if (fragment.getContext() == null) {
			return;
		}

		TTMain.INSTANCE.checkAndRefreshCalendarViews(fragment.getContext(), fragment.staleViewsCallback);
	}
}
