/*
 * Tracks whether the around-here search view is open: expanding sets the fragment's loaded flag,
 * and collapsing clears it and calls search with null. Both return true so the menu item does
 * expand and collapse.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

final class AroundHereActionExpandListener implements MenuItemCompat.OnActionExpandListener {
	
	final AroundHereFragment fragment;

	AroundHereActionExpandListener(AroundHereFragment aroundHereFragment){
		fragment = aroundHereFragment;
	}

	@Override
	public final boolean onMenuItemActionCollapse(MenuItem item) {
		fragment.loaded = false;
		fragment.search(null);
		return true;
	}

	@Override
	public final boolean onMenuItemActionExpand(MenuItem item) {
		fragment.loaded = true;
		return true;
	}

}
