package com.pelnobex.councilm.dialog;

import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.ReportItem;

/**
 * Listener for postcode selection from photo input (sets the report's address items)
 */

final class ReportAddressListener extends PostcodeDialog.OnPostcodeSelectedListener {
	
	final ReportItemClickListener parent;
	
	ReportAddressListener(ReportItemClickListener parent) {
		
		this.parent = parent;
	}

	/**
	 * Finds the address item in the ReportIt and sets its data to the currently selected address
	 */
	
	@Override
	public final void onPostcodeSelected(CouncilAddress address, String postcode) {
		
		// Every ADDRESS item gets the address, not only the first one.
		for(int i = 0; i < parent.dialog.items.size(); i++) {
			
			ReportItem item = (ReportItem) parent.dialog.items.get(i);
			
			// getType() must not be null, or this throws NullPointerException.
			if(item.getType().equals("ADDRESS")) {
				
				item.setData(address);
				
				parent.dialog.items.set(i, item);
				parent.dialog.adapter.notifyDataSetChanged();
			}
		}
	}
}
