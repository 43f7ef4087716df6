/*
 * Feeds the fragment's listFragments array to the view pager, one page per slot, so page count and
 * order follow that array.
 */
package com.pelnobex.campusm.blendedcalendar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

final class CombiCalendarPagerAdapter extends FragmentAltPagerAdapter {

	final CombiCalendarFragment fragment;

	public CombiCalendarPagerAdapter(CombiCalendarFragment fragment, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		return fragment.listFragments.length;
	}

	@Override
	public final Fragment getItem(int position) {
		return fragment.listFragments[position];
	}

	@Override
	public final int getItemPosition(Object object) {

		CombiCalendarFragment fragment = this.fragment;

		// A page keeps its index only while refreshOnResume is set. Otherwise every page reports
		// POSITION_NONE, so notifyDataSetChanged makes the pager drop and re-create all pages.
		if (fragment.refreshOnResume) {
			for (int i = 0; i < fragment.listFragments.length; i++) {
				if (fragment.listFragments[i] == object) {
					return i;
				}
			}
		}

		return POSITION_NONE;
	}
}
