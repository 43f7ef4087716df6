/*
 * Serves UnderMenu's recents and touchPoints fragments as pager pages 0 and 1.
 */
package com.pelnobex.campusm.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

final class UnderMenuPagerAdapter extends FragmentPagerAdapter
{
	final UnderMenu menu;
	Fragment[] fragments;

	public UnderMenuPagerAdapter(UnderMenu um, FragmentManager fm)
	{
		super(fm);
		menu=um;
		// The array is filled once, here, so both fragments must already exist on UnderMenu. Later
		// reassignments are not picked up, and positions outside 0 to 1 throw.
		fragments = new Fragment[] {um.recents, um.touchPoints};
	}

	@Override
	public int getCount()
	{
		return fragments.length;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments[position];
	}

}
