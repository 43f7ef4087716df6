/*
 * Drives the search fragment from changes to the query text. Submitting the query is consumed and
 * does nothing else.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.pelnobex.campusm.keele.R;

final class SearchQueryListener implements SearchView.OnQueryTextListener
{
	final Search search;
	SearchQueryListener(Search s)
	{
		search=s;
	}
	@Override
	public boolean onQueryTextChange(String search_text) 
	{
		// Non-empty text stores the term, hides suggestions, and starts a new search or reruns a
		// restored one. Empty text shows the initial empty message and reloads suggestions unless
		// a search was restored.
		if(!search_text.equals(""))
		{
			search.searchTerm = search_text;
			Search.hideSuggestions(search);
			
			if(!search.searchRestored)
			{
				Search.startSearch(search, search_text);
				
			}
			else
			{
				Search.search(search);
			}
		}
		else
		{
			search.emptyView.setVisibility(View.VISIBLE);
			search.emptyView.setText(search.getResources().getString(R.string.search_initial_empty));
			if(!search.searchRestored)
			{
				search.loadSuggestions();
			}
			
		}
		
		// Runs for both empty and non-empty text.
		Search.updateSearch(search, search_text);
		
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		
		
		return true;
	}
	
}
