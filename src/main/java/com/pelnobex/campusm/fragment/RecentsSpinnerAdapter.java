/*
 * Adapts a list of RecentProfile objects to a spinner, showing each profile's description. The
 * closed spinner uses the spinneritem_simple_white layout and the drop-down list uses
 * spinneritem_simple; both keep their title view in a SpinnerItemHolder tag, so recycled rows skip
 * findViewById.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;

import java.util.ArrayList;

final class RecentsSpinnerAdapter extends BaseAdapter
{	
	/**
	 * Replaced by the list passed to the constructor, which is kept without a copy; its entries
	 * must be RecentProfile instances, since both view methods cast them.
	 */
	ArrayList items = new ArrayList();
	final Recents recents;
	
	public RecentsSpinnerAdapter(final Recents recents, final ArrayList objects) {
		this.recents = recents;
		this.items = objects;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final View getDropDownView(final int position, final View convertView, final ViewGroup parent)
	{
		SpinnerItemHolder holder = null;
		View v;
		final RecentProfile data = (RecentProfile)this.items.get(position);
		
		if (null == convertView) {
			holder = new SpinnerItemHolder();
			v = this.recents.inflater.inflate(R.layout.spinneritem_simple, null);
			
			holder.textView = v.findViewById(R.id.tvTitle);
			v.setTag(holder);
		}
		else {
			v = convertView;
			holder = (SpinnerItemHolder)v.getTag();
		}

		holder.textView.setText(data.getDesc());
		return v;
	}

	@Override
	public final Object getItem(final int position)
	{
		return this.items.get(position);
	}

	@Override
	public final long getItemId(final int position)
	{
		// The position doubles as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		SpinnerItemHolder holder = null;
		View v;
		final RecentProfile data = (RecentProfile)this.items.get(position);

		if (null == convertView) {
			holder = new SpinnerItemHolder();
			v = this.recents.inflater.inflate(R.layout.spinneritem_simple_white, null);
			
			holder.textView = v.findViewById(R.id.tvTitle);
			v.setTag(holder);
		}
		else {
			v = convertView;
			holder = (SpinnerItemHolder)v.getTag();
		}

		holder.textView.setText(data.getDesc());
		return v;
	}
}
