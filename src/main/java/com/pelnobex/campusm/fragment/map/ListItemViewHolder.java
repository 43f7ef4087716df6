/*
 * Caches a position row's detail and notes text views so that a recycled row skips findViewById.
 */
package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.control.TextView;

final class ListItemViewHolder{
	public TextView detailView;
	public TextView notesView;
}
