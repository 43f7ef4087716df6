package com.pelnobex.councilm.dialog;

/**
 * Listener for an automatically acquired postcode
 */

final class PostcodeAcquiredListener extends AutomaticPostCodeDialog.OnPostcodeAcquiredListener {
	
	/**
	 * The dialog whose search field and results this listener updates.
	 */
	final PostcodeDialog dialog;
	
	PostcodeAcquiredListener(PostcodeDialog dialog) {
		
		this.dialog = dialog;
	}

	/**
	 * Called when an automatic postcode is retrieved, performs a postcode lookup
	 */

	@Override
	public final void onPostcodeAcquired(String postcode) {
		
		// The text is filled in first so the lookup searches for the acquired postcode.
		dialog.searchEditText.setText(postcode);
		
		// Check for results
		
		PostcodeDialog.lookupPostcode(dialog);
	}
}
