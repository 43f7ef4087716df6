/*
 * Runs a local search for one query on a background thread and streams each source's results to
 * the Search fragment as they arrive. onPreExecute clears earlier results, disables fast scroll
 * and hides the empty view. doInBackground then queries menu items, locations, alerts, files and
 * the pocket guide in that order, publishing each list, and onProgressUpdate merges each list
 * through Search.buildResults. onPostExecute drops the last merged entry and shows the empty view
 * if nothing is left.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.ArrayList;

final class SearchTask extends AsyncTask<String, ArrayList<Object>, Void>
{
	final Search search;
	/**
	 * Passed to the search manager calls and to buildResults, so that they can see an
	 * interruption.
	 */
	cmSearchManager.InterruptHandler interruptHandler = new cmSearchManager.InterruptHandler();
	long startTime;
	
	SearchTask(Search search)
	{
		super();
		this.search = search;
	}
	
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		search.results.clear();
		search.resultsAdapter.notifyDataSetInvalidated();
		search.grid.setFastScrollEnabled(false);
		search.emptyView.setVisibility(View.GONE);
		// Copies a cancel made before the search started into the shared flag.
		interruptHandler.interrupted = isCancelled();
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected final Void doInBackground(String... params)
	{
		if (!isCancelled())
		{
			// Only the first parameter is read.
			String query = params[0];
			
			ArrayList<Object> menuItemResults = (ArrayList)cmSearchManager.doSearchOnMenuItem(query, search.getActivity(), interruptHandler);
			publishProgress(menuItemResults);
			
			ArrayList<Object> locationResults = (ArrayList)cmSearchManager.doSearchOnLocation(params[0], search.getActivity(), interruptHandler, false);
			publishProgress(locationResults);
			
			ArrayList<Object> alertsResults = (ArrayList)cmSearchManager.doSearchOnAlerts(params[0], search.getActivity(), interruptHandler);
			publishProgress(alertsResults);
			
			// The file search gets no interrupt handler, so setting the flag does not stop it.
			ArrayList<Object> fileResults = (ArrayList)cmSearchManager.doSearchOnFiles(params[0], search.getActivity());
			publishProgress(fileResults);
			
			ArrayList<Object> guideResults = (ArrayList)cmSearchManager.doSearchOnPocketGuide(params[0], search.getActivity(), interruptHandler);
			publishProgress(guideResults);
		}

		return null;
	}

	@Override
	protected final void onProgressUpdate(ArrayList<Object>[] values)
	{
		// Lists published after a cancel are not merged.
		if (!isCancelled())
		{
			ArrayList<Object> results = values[0];
			Search.buildResults(search, results, interruptHandler);
		}

		super.onProgressUpdate(values);
	}
	
	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
	}
	
	@Override
	protected final void onCancelled(Void result)
	{
		super.onCancelled();
		
	}
	
	@Override
	protected final void onPostExecute(Void result)
	{
		if (!isCancelled())
		{
			// The last merged entry is removed before the empty check: 4 entries leave 3, and 1
			// entry leaves none, which shows the empty view.
			if (search.results.size() > 0)
				search.results.remove(search.results.size() - 1);
			
			if (search.results.size() <= 0)
				search.emptyView.setVisibility(View.VISIBLE);
			
			// Integer division truncates the seconds, so 2750 ms is logged as 2 s.
			long durationMs = System.currentTimeMillis() - startTime;
			long durationSec = durationMs / 1000;
			Dbg.i("SEARCH", "Took: "+durationMs+"ms, "+durationSec+"s.");
		}
		
		super.onPostExecute(result);
	}
}
