package com.pelnobex.councilm.dialog;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.councilm.object.School;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Task for filtering the schools based on the specified query.
 */
final class SchoolFilterTask extends AsyncTask
{
	/**
	 * The instance of the dialog with which the task is associated.
	 */
	final SchoolDialog dialog;

	/**
	 * Initializes a new instance of the Task class.
	 *
	 * @param dialog The instance of the dialog with which the task is associated.
	 */
	SchoolFilterTask(final SchoolDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	protected final Object doInBackground(final Object[] params)
	{
		// Run through the raw AsyncTask, so the arguments come as an Object array.
		final Object[] parameters = params;
		final SchoolDialog dialog = this.dialog;

		// With nothing loaded, searching and filteredItems keep their previous values.
		if (dialog.items.size() > 0) {
			//We've loaded schools so searching is possible
			final String query = (String)parameters[0];

			// An empty query turns off search mode, so the adapter goes back to the full list.
			if (query.equals("")) {
				//The query is empty so we don't need to search
				dialog.searching = false;
			} else {
				//Perform the search on the schools that have been retrieved
				dialog.filteredItems.clear();
				for (final School item : (ArrayList<School>)dialog.items) {
					// Both sides are lowercased with a fixed locale, so the match ignores case
					// whatever the device locale; "Oak" matches "oak".
					if (item.getName().toLowerCase(Locale.UK).contains(query.toLowerCase(Locale.UK))) {
						dialog.filteredItems.add(item);
					}
				}

				// This is set after filling, so the adapter switches lists only once the results
				// are in.
				dialog.searching = true;
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(final Object o)
	{
		super.onPostExecute((Void)o);
		//Alert the adapter that the filtered list has changed
		final SchoolDialog dialog = this.dialog;
		dialog.adapter.notifyDataSetInvalidated();
		dialog.resultList.setVisibility(View.VISIBLE);
		dialog.progressBar.setVisibility(View.GONE);
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		final SchoolDialog dialog = this.dialog;
		dialog.resultList.setVisibility(View.GONE);
		dialog.progressBar.setVisibility(View.VISIBLE);
	}
}
