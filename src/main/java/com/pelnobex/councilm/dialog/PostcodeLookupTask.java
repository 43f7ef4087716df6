package com.pelnobex.councilm.dialog;

import android.os.AsyncTask;

import com.pelnobex.councilm.object.LocationHelper;

/**
 * Gets a postcode for the dialog's location off the UI thread
 */

final class PostcodeLookupTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Starts empty so onPostExecute dismisses the dialog when no lookup result is set.
	 */
	String postcode = "";
	final AutomaticPostCodeDialog dialog;

	PostcodeLookupTask(AutomaticPostCodeDialog dialog) {

		this.dialog = dialog;
	}
	
	/**
	 * Performs the asynchronous operation
	 */

	@Override
	protected Void doInBackground(Void... params) {

		// Runs off the UI thread; the coordinates are read from the dialog as set before
		// execute().
		this.postcode = LocationHelper.getPostcodeFromLocation(dialog.latitude, dialog.longitude, dialog.getActivity());

		return null;
	}
	
	/**
	 * Called when the asynchronous operation is complete, passes back the resulting postcode
	 */

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);

		// Show the postcode if one was found, otherwise close the dialog
		
		if ((postcode != null) && !postcode.equals("")) {
			
			// Both null and empty count as no postcode found.
			AutomaticPostCodeDialog.showPostcode(dialog, postcode);
		
		} else if (dialog.isAdded()) {
			
			// isAdded() guards against dismissing a dialog already removed from its activity.
			dialog.dismiss();
		}
	}
}
