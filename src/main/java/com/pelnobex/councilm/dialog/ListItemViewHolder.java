package com.pelnobex.councilm.dialog;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

/**
 * ViewHolder for list items with an icon and two text views
 */

final class ListItemViewHolder {
	
	/**
	 * Cached row views, filled in by the adapter that creates this holder.
	 */
	public TextView title;
	public TextView subtitle;
	public ImageView icon;
}
