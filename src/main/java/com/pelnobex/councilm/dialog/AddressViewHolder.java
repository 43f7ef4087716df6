package com.pelnobex.councilm.dialog;

import com.pelnobex.campusm.control.TextView;

/**
 * ViewHolder for postcode results
 */

final class AddressViewHolder {
	
	/**
	 * Cached so getView skips findViewById on recycled rows.
	 */
	public TextView textView;
}
