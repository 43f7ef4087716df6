/*
 * Stores the address chosen in the postcode dialog as the data of the report item at one index.
 * The postcode argument is not used.
 */
package com.pelnobex.councilm.dialog;

import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.ReportItem;

/**
 * Listener for postcode selection
 */

final class ReportItemAddressListener extends PostcodeDialog.OnPostcodeSelectedListener {
	
	final ReportItemClickListener listener;
	final int index;
	
	ReportItemAddressListener(ReportItemClickListener listener, int index) {
		
		this.listener = listener;
		this.index = index;
	}

	@Override
	public final void onPostcodeSelected(CouncilAddress address, String postcode) {
		
		ReportItem item = (ReportItem) listener.dialog.items.get(index);
		item.setData(address);
		
		listener.dialog.items.set(index, item);
		// Redraws the report list so the row shows the new address.
		listener.dialog.adapter.notifyDataSetChanged();
	}
}
