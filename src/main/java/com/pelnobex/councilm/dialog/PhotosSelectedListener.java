/*
 * Stores the photos chosen in the photo dialog as the data of the report item at the given index,
 * then redraws the report list.
 */
package com.pelnobex.councilm.dialog;

import com.pelnobex.councilm.object.ReportItem;

import java.util.ArrayList;

/**
 * Listener for photo input
 */

final class PhotosSelectedListener extends PhotoInputDialog.OnPhotosSelectedListener {
	
	final ReportItemClickListener listener;
	final int index;
	
	PhotosSelectedListener(ReportItemClickListener listener, int index) {
		
		this.listener = listener;
		this.index = index;
	}

	@Override
	public final void onPhotosSelected(ArrayList photos) {
		
		ReportItem item = (ReportItem) listener.dialog.items.get(index);
		item.setData(photos);
	
		// The same item is written back at its index before the adapter is told to redraw.
		listener.dialog.items.set(index, item);
		listener.dialog.adapter.notifyDataSetChanged();
	}
}
