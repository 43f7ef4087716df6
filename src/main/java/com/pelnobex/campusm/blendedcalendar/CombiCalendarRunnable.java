/*
 * Runs one of five fragment updates, picked by mode. Mode 0 sets the date title from the page in
 * slot 1. Mode 1 does the same, stores that page's start as lastDate, and refreshes the
 * last-updated label. Mode 2 resets the pager onto slot 1. Mode 3 refreshes only the label. Any
 * other mode sets up the pager again.
 */
package com.pelnobex.campusm.blendedcalendar;

import java.util.Calendar;

final class CombiCalendarRunnable implements Runnable {

	public final int mode;
	final CombiCalendarFragment fragment;

	public CombiCalendarRunnable(CombiCalendarFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				// Modes 0 and 1 do nothing while slot 1 has no page.
				if (fragment.listFragments == null || fragment.listFragments.length <= 1
						|| fragment.listFragments[1] == null) {
					return;
				}

				fragment.updateDateTitle(fragment.listFragments[1].getStartTime(),
						fragment.listFragments[1].getEndTime());
				break;

			case 1:
				if (fragment.listFragments == null || fragment.listFragments.length <= 1
						|| fragment.listFragments[1] == null) {
					return;
				}

				Calendar start = fragment.listFragments[1].getStartTime();
				// lastDate holds the start in epoch milliseconds.
				fragment.lastDate = start.getTimeInMillis();

				fragment.updateDateTitle(start, fragment.listFragments[1].getEndTime());

				fragment.updateLastUpdated();
				break;

			case 2:
				fragment.pagerAdapter.notifyDataSetChanged();
				// Passing false moves to slot 1 without a page-scroll animation.
				fragment.viewPager.setCurrentItem(1, false);
				break;

			case 3:
				fragment.updateLastUpdated();
				break;

			default:
				fragment.setupPager();
		}
	}
}
