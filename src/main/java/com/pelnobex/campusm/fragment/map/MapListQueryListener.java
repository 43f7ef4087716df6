/*
 * Runs MapListFragment's search on each change of the search text, and clears the results when the
 * text becomes empty. Submitting does nothing except return true, which marks the event as
 * handled.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

final class MapListQueryListener implements SearchView.OnQueryTextListener {
  final MapListFragment fragment;

  MapListQueryListener(MapListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onQueryTextChange(String newText) {
    boolean searchStringEmpty = newText.equals("");
    if (!searchStringEmpty) {
      MapListFragment.runSearch(fragment, newText);
    } else {
      fragment.searchResults.clear();
      fragment.searchAdapter.setData(fragment.searchResults);
      fragment.searchAdapter.notifyDataSetChanged();
      // After clearing, the empty view shows only while the search field is expanded.
      if (MenuItemCompat.isActionViewExpanded(fragment.searchItem)) {
        fragment.emptyView.setVisibility(View.VISIBLE);
      } else {
        fragment.emptyView.setVisibility(View.GONE);
      }
    }

    return true;
  }

  public final boolean onQueryTextSubmit(String query) {
    return true;
  }
}
