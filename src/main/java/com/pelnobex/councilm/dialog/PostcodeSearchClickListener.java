package com.pelnobex.councilm.dialog;

import android.view.View;

import com.pelnobex.campusm.keele.R;

/**
 * Listener for the search button
 */

final class PostcodeSearchClickListener implements View.OnClickListener {
	
	final PostcodeDialog dialog;
	
	PostcodeSearchClickListener(PostcodeDialog dialog) {
		
		this.dialog = dialog;
	}

	/**
	 * Called when the search button is pressed, displays search results
	 */
	
	@Override
	public final void onClick(View view) {
		
		// Change the button image
		
		dialog.searchButton.setImageDrawable(dialog.getResources().getDrawable(R.drawable.ic_search_new));
		
		// Hides the filter label when a fresh search starts, since the results about to load are
		// unfiltered.
		if(dialog.filterTextView.getVisibility() == View.VISIBLE) {
			dialog.filterTextView.setVisibility(View.GONE);
		}
		
		// Set list sizing and positioning
		
		dialog.resultList.setLayoutParams(dialog.listLayoutParams);
		
		// Perform the postcode lookup
		
		PostcodeDialog.lookupPostcode(dialog);
	}
}
