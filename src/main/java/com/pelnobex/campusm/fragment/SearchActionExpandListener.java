/*
 * Reacts to the search menu item expanding and collapsing.
 */
package com.pelnobex.campusm.fragment;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;

final class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener
{
	final Search search;
	SearchActionExpandListener(Search s)
	{
		search=s;
	}
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		// Returning false keeps the item expanded, so the first collapse while suggestions are
		// visible only hides them. The next collapse closes the item and, if a search is active,
		// passes a back press to the activity.
		if(search.suggestionsLayout.getVisibility() == View.VISIBLE)
		{
			Search.hideSuggestions(search);
			return false;
		}
		else
		{
			if(search.active)
			{
				search.getActivity().onBackPressed();
			}
			return true;
		}
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		// Suggestions load only when no search was restored. The empty view appears while the
		// query is empty.
		if(!search.searchRestored)
		{
			search.loadSuggestions();
		}
		
		if(search.searchView.getQuery().toString().equals(""))
		{
			search.emptyView.setVisibility(View.VISIBLE);
		}
		
		return true;
	}
	
}
