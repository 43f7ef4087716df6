/*
 * Loads at most 25 search history entries for the Search fragment's profileId on a background
 * thread. It then hands them to Search.showSuggestions on the UI thread.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;

import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.ArrayList;

final class SearchHistoryTask extends AsyncTask<Void, Void, ArrayList<Object>>
{
	final Search search;
	cmSearchManager.InterruptHandler interruptHandler = null;
	
	SearchHistoryTask(Search search)
	{
		super();
		this.search = search;
	}
	
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		interruptHandler = new cmSearchManager.InterruptHandler();
	}
	
	@Override
	protected final ArrayList<Object> doInBackground(Void... params)
	{
		return (ArrayList)cmSearchManager.getSearchHistory(search.getActivity(), search.profileId, null, 25);
	}

	@Override
	protected final void onPostExecute(ArrayList<Object> history)
	{
		super.onPostExecute(history);
		
		// History is dropped if the interrupt flag was set in the meantime. The handler is created
		// only in onPreExecute, so the flag can be set only after execute has been called.
		if (!interruptHandler.interrupted)
			Search.showSuggestions(search, history);
	}
}
