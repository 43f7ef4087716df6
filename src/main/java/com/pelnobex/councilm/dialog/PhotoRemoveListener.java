/*
 * Removes the tapped photo from the photo dialog's list by position and redraws the photo grid.
 */
package com.pelnobex.councilm.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for remove / deselect photo
 */

final class PhotoRemoveListener implements AdapterView.OnItemClickListener {
	
	final PhotoInputDialog dialog;
	
	PhotoRemoveListener(PhotoInputDialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		
		// Later photos shift down by one place.
		dialog.photos.remove(pos);
		dialog.photoAdapter.notifyDataSetChanged();
	}
}
