/*
 * Builds one row per favourite, showing that favourite's "desc" value.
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

final class FavListAdapter extends ArrayAdapter {
	
	final FavListFragment fragment;

	private LayoutInflater inflater;

	public FavListAdapter(FavListFragment aList, FragmentActivity activity,
			ArrayList values) {

		// The -1 resource id is never used, because getView inflates its own layout.
		super(activity, -1, values);
		this.fragment = aList;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		// A fresh row is inflated on every call and any recycled view is ignored, so no view
		// holder is needed.
		view = inflater.inflate(R.layout.listitem_mapitem, null);

		TextView detail = (TextView) view.findViewById(R.id.detail);

		// Rows come from fragment.favourites, not from the list passed to the constructor, so both
		// lists must stay the same length and order.
		HashMap values = (HashMap) fragment.favourites.get(position);
		
		String description = (String) values.get("desc");
		
		detail.setText(description);

		return view;
	}

}
