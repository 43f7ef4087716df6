/*
 * Narrows the postcode dialog's address results as the user types, using the dialog's search box
 * text rather than the edited text passed in. The adapter keeps the full list in addresses and
 * draws whatever is in the dialog's results list, so filtering rebuilds results from addresses and
 * then notifies the adapter.
 */
package com.pelnobex.councilm.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelnobex.councilm.object.CouncilAddress;

import java.util.ArrayList;
import java.util.Locale;

import helpers.BundleHelper;

/**
 * Watcher for filtering the list of postcode results
 */

final class AddressFilterWatcher implements TextWatcher {
	
	final PostcodeDialog.PerformLookup lookup;
	
	AddressFilterWatcher(PostcodeDialog.PerformLookup lookup) {
		
		this.lookup = lookup;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		
		// Get the current filter text
		
		StringBuilder filter = new StringBuilder();
		
		// Empty search text leaves the filter empty, which sends control to the restore branch
		// below.
		if((lookup.dialog.searchEditText.getText().toString() != null) && !BundleHelper.textEquals(lookup.dialog.searchEditText, "")) {
			
			filter.append(lookup.dialog.searchEditText.getText().toString().toLowerCase(Locale.getDefault()));
			
		} else {
			
			filter.append("");
		}
		
		// Apply the filter to the values
		
		AddressListAdapter adapter = lookup.dialog.adapter;
		
		String query = filter.toString().toLowerCase(Locale.getDefault());
		PostcodeDialog dialog = adapter.dialog;
		
		// An empty query restores the unfiltered results and hides the filter label.
		if(query.length() > 0 && adapter.addresses != null) {
			
			// Results are cleared first so they hold only matches. For example, the query "high
			// st" keeps "12 High St" because both sides are lowercased before the contains check.
			dialog.results.clear();
			
			for(CouncilAddress address : (ArrayList<CouncilAddress>) adapter.addresses) {
				
				if(address != null && address.getAddress() != null
						&& address.getAddress().toLowerCase(Locale.getDefault()).contains(query)) {
					dialog.results.add(address);
				}
			}
			
			if(dialog.filterTextView.getVisibility() == View.GONE) {
				dialog.filterTextView.setVisibility(View.VISIBLE);
			}
			
		} else if(query.length() == 0 && dialog.filterTextView.getVisibility() == View.VISIBLE) {
			
			// If there is no full list, the label is still hidden but results stay as they were.
			if(adapter.addresses != null) {
				dialog.results.clear();
				dialog.results.addAll((ArrayList<CouncilAddress>) adapter.addresses);
			}
			
			dialog.filterTextView.setVisibility(View.GONE);
		}
		
		// Runs in every case, even when neither branch changed results.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
