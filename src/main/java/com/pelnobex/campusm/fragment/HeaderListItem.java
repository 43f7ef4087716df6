/*
 * A list row that shows a header text and reports view type 1. The NewsManager passed to the
 * constructor is not stored.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class HeaderListItem implements ListRowItem
{
	String text;
	
	public HeaderListItem(NewsManager newsManager, String text)
	{
		super();
		this.text = text;
	}
	
	@Override
	public final int getViewType()
	{
		return 1;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final View getView(LayoutInflater inflater, View convertView)
	{
		View view;
		TextViewHolder viewHolder;
		
		// A row is inflated only when there is no view to recycle, and the TextViewHolder in the
		// tag saves the lookup on reuse. A recycled view must come from a row built by this class,
		// or the cast to TextViewHolder fails.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.listitem_holo_header, null);
			viewHolder = new TextViewHolder();
			
			viewHolder.title = (TextView)view.findViewById(R.id.tvTitle);
			
			view.setTag(viewHolder);
		}
		else
		{
			view = convertView;
			viewHolder = (TextViewHolder)view.getTag();
		}
		
		viewHolder.title.setText(text);
		
		return view;
	}
}
