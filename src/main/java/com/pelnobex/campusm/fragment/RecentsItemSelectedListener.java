package com.pelnobex.campusm.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Implementation of the item selection listener for the
 * recents page.
 * <p>
 * Hides the discard button, shows the selected profile's items
 * and fetches the selected profile's image.
 */
final class RecentsItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final Recents recents;

	/**
	 * Sole constructor.
	 * @param recentsIn The owning recents fragment.
	 */
	RecentsItemSelectedListener(Recents recentsIn) {
		recents = recentsIn;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		Recents rec = recents;
		// The discard button is hidden whenever the spinner selection changes.
		rec.discardButton.setVisibility(View.GONE);
		rec.showSelectedProfileItems();
		rec.fetchAndSetProfileImageForSelectedProfile();
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {

	}
}
