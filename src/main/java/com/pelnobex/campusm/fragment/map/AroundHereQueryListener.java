/*
 * Passes search text to the around-here fragment; an empty string is ignored, so clearing the box
 * leaves the last results showing.
 */
package com.pelnobex.campusm.fragment.map;

import androidx.appcompat.widget.SearchView;

final class AroundHereQueryListener implements SearchView.OnQueryTextListener {
	
	final AroundHereFragment fragment;
	
	AroundHereQueryListener(AroundHereFragment aroundHereFragment){
		fragment = aroundHereFragment;
	}
	
	@Override
	public final boolean onQueryTextChange(String newText) {
		if(!newText.equals("")){
			fragment.search(newText);
		}
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Submitting follows the same path as typing, so a submitted query searches once more.
		onQueryTextChange(query);
		return true;
	}

}
