package com.pelnobex.councilm.dialog;

import android.view.View;
import android.widget.Toast;

import com.pelnobex.councilm.object.ReportItem;

import java.util.Iterator;

/**
 * Action 0 closes the dialog, action 1 checks mandatory items and submits, and any other action
 * closes.
 */
final class ReportItDialogClickListener implements View.OnClickListener {
	
	final ReportItDialog dialog;
	public final int action;
	
	public ReportItDialogClickListener(ReportItDialog dialog, int action) {
		
		this.action = action;
		
		this.dialog = dialog;
	}

	/**
	 * Called when a button is pressed. Closes the dialog, or on submit, if all mandatory items are filled,
	 * shows progress and then the thanks layout
	 */
	
	@Override
	public final void onClick(View view) {
		
		switch(action) {
		
		case 0:
			
			dialog.dismiss();
			
			break;
		
		case 1:
			
			// Check all mandatory items
			
			boolean allPresent = true;
			
			Iterator it = dialog.items.iterator();
			
			while(it.hasNext()) {
				ReportItem item = (ReportItem) it.next();
				
				// Only a null value counts as missing, so empty text or an empty photo list
				// passes.
				if(item.isMandatory() && (item.getData() == null)) {
					allPresent = false;
				}
			}
			
			if(allPresent) {
				
				// Submit / confirm flow
				
				dialog.contentLayout.setVisibility(View.GONE);
				dialog.progressBar.setVisibility(View.VISIBLE);
				
				// The report is sent in the background; the thank-you layout follows once the
				// server has taken it.
				new ReportSubmitTask(this).execute();
				
			} else {
				
				Toast.makeText(dialog.getActivity(), "Please complete all mandatory fields", Toast.LENGTH_LONG).show();
			}
			
			break;
		
		default:
			dialog.dismiss();
		}
	}
}
