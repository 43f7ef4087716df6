/*
 * Searches the position list each time the query text changes to something non-empty; submitting
 * adds nothing.
 */
package com.pelnobex.campusm.fragment.map;

import androidx.appcompat.widget.SearchView;

final class PositionQueryListener implements SearchView.OnQueryTextListener
{
  final PositionListFragment fragment;
  PositionQueryListener(PositionListFragment fragment){this.fragment=fragment;}
  
  @Override
  public final boolean onQueryTextChange(String p1)
  {
    // Calling equals on p1 requires non-null text; an empty query starts no search.
    if (!p1.equals(""))
    {
      PositionListFragment.search(fragment,p1);
    }
    
    return true;
  }
  
  @Override
  public final boolean onQueryTextSubmit(String p1)
  {
    return true;
  }
}
