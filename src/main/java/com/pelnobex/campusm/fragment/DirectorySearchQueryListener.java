/*
 * Starts or clears a directory search on each submitted query, while text changes are consumed
 * with no action.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import androidx.appcompat.widget.SearchView;

final class DirectorySearchQueryListener implements SearchView.OnQueryTextListener
{
	final Directory directory;
	
	DirectorySearchQueryListener(Directory directory){this.directory = directory;}
	
	@Override
	public final boolean onQueryTextChange(String newText)
	{
		return true;
	}
	
	@Override
	public final boolean onQueryTextSubmit(String query)
	{
		// A set hasResults swallows this one submit and is reset, so the next submit searches.
		if (directory.hasResults)
		{
			directory.hasResults = false;
			return true;
		}
		
		// A running search is cancelled and flagged through its interruptHandler, and the progress
		// bar is hidden before anything new starts.
		if (directory.searchTask != null)
		{
			directory.searchTask.cancel(true);
			directory.searchTask.interruptHandler.interrupted = true;
			directory.progressBar.setVisibility(View.GONE);
		}
		
		// An empty query empties the result list instead of searching.
		if (!query.equals(""))
		{
			directory.searchQuery = query;
			Directory.startSearchTask(directory);
		}
		else
		{
			directory.results.clear();
			directory.adapter.notifyDataSetChanged();
		}
		
		return true;
	}
}
