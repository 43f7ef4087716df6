/*
 * Refreshes the search result grid and turns fast scroll on only when there are more than 60
 * results. It never turns fast scroll off.
 */
package com.pelnobex.campusm.fragment;

final class SearchResultsRefreshRunnable implements Runnable
{
	final Search search;
	
	SearchResultsRefreshRunnable(Search search)
	{
		super();
		this.search = search;
	}
	
	@Override
	public final void run()
	{
		if (search.results.size() > 60)
			search.grid.setFastScrollEnabled(true);
		search.resultsAdapter.notifyDataSetChanged();
	}
}
