package com.pelnobex.councilm.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.CouncilAddress;

import java.util.ArrayList;

/**
 * Adapter for rendering postcode results
 */

final class AddressListAdapter extends BaseAdapter {
	
	/**
	 * Rows come from dialog.results, not from addresses; addresses holds the unfiltered set used
	 * by the filter.
	 */
	final PostcodeDialog dialog;
	
	public ArrayList addresses = new ArrayList();
	
	AddressListAdapter(PostcodeDialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final int getCount() {
		
		// The row count follows the filtered results, so it changes as the filter text changes.
		return dialog.results.size();
	}
	
	@Override
	public final Object getItem(int position) {
		
		return dialog.results.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		
		return position;
	}

	/**
	 * Renders the views for each postcode item
	 * @param position - the position of the item being rendered
	 * @param convertView - any view being passed back for re-use
	 * @param parent - the view's parent container
	 */

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		AddressViewHolder holder;
		
		// Construct a ViewHolder if the view doesn't exist
		
		if (view == null) {
			
			holder = new AddressViewHolder();
			
			// The dialog's inflater is used; inflating with a null parent means layout params come
			// from setLayoutParams elsewhere or defaults.
			LayoutInflater inflater = dialog.inflater;
			view = inflater.inflate(R.layout.listitem_address, null);
			holder.textView = (TextView) view.findViewById(R.id.tvAddress);
			// The holder is stored on the view so a recycled convertView can be reused without
			// another lookup.
			view.setTag(holder);
			
		} else {
			
			holder = (AddressViewHolder) view.getTag();
		}
		
		// Set the text for the current address item
		
		CouncilAddress address = (CouncilAddress) dialog.results.get(position);
		// Items in results must be CouncilAddress, or this cast fails.
		holder.textView.setText(address.getAddress());
		
		return view;
	}	
}
