/*
 * Binds position rows to the list layout, reusing recycled rows through a ListItemViewHolder kept
 * as the view's tag. Each row shows its "desc" and, in realtime lists, its "note".
 */
package com.pelnobex.campusm.fragment.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class PositionListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;

	private List items;

	final PositionListFragment fragment;

	public PositionListAdapter(PositionListFragment positionListFragment, FragmentActivity activity, ArrayList items) {
		super(activity, -1, items);
		fragment = positionListFragment;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ListItemViewHolder viewHolder;

		// A row is inflated only when no recycled view is given; the holder saved in its tag
		// avoids repeated lookups later.
		if (view == null)
		{
			viewHolder = new ListItemViewHolder();
			view = inflater.inflate(R.layout.listitem_mapitem_rt, null);
			viewHolder.detailView = (TextView) view.findViewById(R.id.detail);
			viewHolder.notesView = (TextView)view.findViewById(R.id.notes);

			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ListItemViewHolder) view.getTag();
		}
		// items is whichever list was passed in, which for a search is the filtered list.
		HashMap item = (HashMap) items.get(position);

		viewHolder.detailView.setText((String) item.get("desc"));

		// realTime is fixed before the adapter is built, so a row hidden here never needs showing
		// again.
		if(fragment.realTime)
			viewHolder.notesView.setText((String) item.get("note"));
		else
			viewHolder.notesView.setVisibility(View.GONE);

		return view;
	}

}
