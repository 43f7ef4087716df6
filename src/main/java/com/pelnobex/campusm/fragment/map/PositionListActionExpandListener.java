/*
 * Tracks whether the position list's search view is open. Collapsing it puts back the unfiltered
 * adapter, so filtered results go away with the search box.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

final class PositionListActionExpandListener implements MenuItemCompat.OnActionExpandListener {
	
	final PositionListFragment fragment;

	PositionListActionExpandListener(PositionListFragment positionListFragment){
		fragment = positionListFragment;
	}

	@Override
	public final boolean onMenuItemActionCollapse(MenuItem item) {
		fragment.searchExpanded=false;
		PositionListFragment.showDefaultList(fragment);
		return true;
	}

	@Override
	public final boolean onMenuItemActionExpand(MenuItem item) {
		fragment.searchExpanded=true;
		return true;
	}

}
