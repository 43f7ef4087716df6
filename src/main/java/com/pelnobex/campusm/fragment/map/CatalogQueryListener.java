/*
 * Starts a catalog search each time the query text changes to something non-empty; submitting adds
 * nothing.
 */
package com.pelnobex.campusm.fragment.map;

import androidx.appcompat.widget.SearchView;

final class CatalogQueryListener implements SearchView.OnQueryTextListener
{
	final CatalogListFragment fragment;
	CatalogQueryListener(CatalogListFragment fragment){this.fragment=fragment;}
    @Override
    public final boolean onQueryTextChange(String p1)
    {
        // Null or empty text, as when the field is cleared, starts no search.
        if (p1!=null && !p1.isEmpty()){
          CatalogListFragment.runSearch(fragment,p1);
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String p1)
    {
      return true;
    }
}
