package com.pelnobex.campusm.fragment.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.localSearch.cmSearchResultData;

import java.util.ArrayList;

/**
 * Basic list adapter with 2 view types, one for headers the other for list
 * items
 * 
 */
public class MapSearchAdapter extends BaseAdapter {

	// arraylist of view items
	private ArrayList				items;
	// layout inflater
	private static LayoutInflater	inflater;

	/**
	 * Initialise data and inflater
	 * 
	 * @param items
	 * @param inflater
	 */
	public MapSearchAdapter(ArrayList<Item> items, LayoutInflater inflater) {
		this.items = items;
		// The inflater is static and shared by every instance, so the most recently created
		// adapter decides which inflater all items use.
		MapSearchAdapter.inflater = inflater;
	}

	/**
	 * Get number of items in dataset
	 */
	@Override
	public int getCount()
	{

		return items.size();
	}

	/**
	 * Get item object refereneced by position
	 */
	@Override
	public Object getItem(int position)
	{

		return items.get(position);
	}

	/**
	 * Returns the id of the item passed into the function
	 */
	@Override
	public long getItemId(int position)
	{

		return position;
	}

	/**
	 * Returns the viewtype of the item at the gived position
	 */
	@Override
	public int getItemViewType(int position)
	{

		return ((Item)items.get(position)).getViewType();
	}

	/**
	 * Retrieves view using Postion and convertview passed in as args
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		return ((Item)items.get(position)).getView(convertView, position);
	}

	/**
	 * Number of view types in the adapter
	 */
	@Override
	public int getViewTypeCount()
	{

		// View types must lie between 0 and this count minus 1, as the list recycles a convertView
		// only between rows of the same type.
		return 2;
	}

	/**
	 * Replace the adapter data
	 * 
	 * @param newItems
	 */
	public void setData(ArrayList<Item> newItems)
	{
		// Only the reference is swapped; notifyDataSetChanged must still be called for the list to
		// redraw.
		items = newItems;
	}

	// mutli view type classes
	public abstract static class Item {

		public abstract View getView(View convertView, int position);

		public abstract int getViewType();
	}

	public static class HeaderItem extends Item {

		String title;

		public HeaderItem(String title) {
			this.title = title;
		}

		@Override
		public int getViewType()
		{
			return 1;
		}

		@Override
		public View getView(View convertView, int position)
		{
			View view;
			TextItemHolder holder;
			if(convertView == null)
			{
				holder = new TextItemHolder();
				view = inflater.inflate(R.layout.listitem_search_header, null);

				holder.detailView = (TextView)view.findViewById(R.id.tvTitle);

				// hide image
				ImageView iconView = ((ImageView)view.findViewById(R.id.ivIcon));
				iconView.setVisibility(View.GONE);

				view.setTag(holder);
			}
			else
			{
				view = convertView;
				// Recycled views of this type always carry a TextItemHolder, because the view
				// type keeps headers and items from sharing views.
				holder = (TextItemHolder)view.getTag();
			}

			holder.detailView.setText(title);

			return view;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}
	}

	public static class ListItem extends Item {

		private cmSearchResultData	data;

		public ListItem(cmSearchResultData data) {
			this.data = data;
		}

		public cmSearchResultData getData()
		{
			return data;
		}

		@Override
		public int getViewType()
		{
			return 0;
		}

		@Override
		public View getView(View convertView, int position)
		{
			View view;
			DetailItemHolder holder;
			if(convertView == null)
			{
				holder = new DetailItemHolder();
				view = inflater.inflate(R.layout.listitem_mapitem, null);

				holder.detailView = (TextView)view.findViewById(R.id.detail);

				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (DetailItemHolder)view.getTag();
			}

			holder.detailView.setText(data.getDesc());

			return view;
		}
	}
}
