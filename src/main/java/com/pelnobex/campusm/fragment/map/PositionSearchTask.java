/*
 * Filters a map category's positions off the UI thread. onPreExecute shows the progress bar and
 * creates a fresh interrupt flag. doInBackground queries the database with the search text.
 * onPostExecute shows the results unless interrupt was called in the meantime. interrupt must come
 * after onPreExecute, because the handler is created there.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.ArrayList;

final class PositionSearchTask extends AsyncTask {
	
	private cmSearchManager.InterruptHandler interruptHandler;
	final PositionListFragment fragment;
	
	PositionSearchTask(PositionListFragment positionListFragment){
		super();
		fragment = positionListFragment;
	}
	
	public final void interrupt(){
		// This only sets the flag: the query still runs, and its result is dropped in
		// onPostExecute.
		interruptHandler.interrupted = true;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fragment.app.dh.getLocs(fragment.mapCode, fragment.categoryCode, fragment.app.profileId, ((String[])params)[0], true);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		
		ArrayList locations = (ArrayList)result;
		
		super.onPostExecute(locations);

		// An interrupted search keeps the current list, so only the newest query's results appear.
		if(!interruptHandler.interrupted){
			fragment.filteredLocations = locations;
			fragment.listView.setAdapter(new PositionListAdapter(fragment, fragment.getActivity(), fragment.filteredLocations));

			//If there's a cached list position, then scroll the list to it
			if(fragment.firstVisiblePosition > 0){
				fragment.listView.setSelection(fragment.firstVisiblePosition);
			}
		}

		// The bar is hidden whether or not the results were used.
		fragment.progressBar.setVisibility(View.GONE);
		
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		interruptHandler = new cmSearchManager.InterruptHandler();
		//show the progress bar
		fragment.progressBar.setVisibility(View.VISIBLE);

	}

}
