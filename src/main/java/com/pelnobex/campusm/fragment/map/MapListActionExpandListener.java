/*
 * Swaps the map list between its list adapter and the search adapter as the search action view
 * collapses or expands. It keeps searchExpanded in step and adjusts the action bar of the hosting
 * FragmentHolder.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;

import com.pelnobex.campusm.activity.FragmentHolder;

final class MapListActionExpandListener implements MenuItemCompat.OnActionExpandListener
{
  final MapListFragment fragment;
  MapListActionExpandListener(MapListFragment fragment){this.fragment=fragment;}

  @Override
  public final boolean onMenuItemActionCollapse(MenuItem p1)
  {
    MapListFragment mapListFragment=fragment;
    // The search is cleared before the adapter is restored, and the progress and empty views are
    // then hidden.
    MapListFragment.clearSearch(mapListFragment);

    mapListFragment.searchExpanded=false;
    mapListFragment.listView.setAdapter(mapListFragment.listAdapter);
    mapListFragment.progressBar.setVisibility(View.GONE);

    mapListFragment.emptyView.setVisibility(View.GONE);
    ((FragmentHolder)fragment.getActivity()).setActionBarTabs(null,null);

    return true;
  }

  @Override
  public final boolean onMenuItemActionExpand(MenuItem p1)
  {
    MapListFragment mapListFragment=fragment;
    mapListFragment.searchExpanded=true;
    ((FragmentHolder)mapListFragment.getActivity()).resetActionBar(true);

    mapListFragment.listView.setAdapter(mapListFragment.searchAdapter);

    // Returning true lets the expand go ahead.
    return true;
  }
}
