/*
 * Toggles a news feed when a row of the add-feed list is tapped. Only rows of view type 0 are
 * handled: their checkbox is flipped and the row's feed map is passed to NewsManager.toggleFeed.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import androidx.appcompat.R;

import java.util.HashMap;

final class NewsItemClickListener implements AdapterView.OnItemClickListener
{
	final NewsManager manager;
	NewsItemClickListener(NewsManager nm)
	{
		manager=nm;
	}
	@Override
	public void onItemClick(AdapterView<?> p,View v,int pos,long id)
	{
		NewsManager nm=manager;
		int itemType = nm.addListAdapter.getItemViewType(pos);
		if (itemType == 0)
		{
			FeedItem temp = (FeedItem) nm.addListAdapter.getItem(pos);
			HashMap selectedFeed = temp.feed;

			// This checkbox id comes from the androidx.appcompat R class imported above, not from
			// the app's own R.
			CheckBox myCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
			myCheckBox.setChecked(!myCheckBox.isChecked());
			NewsManager.toggleFeed(nm, selectedFeed);
		}
	}
}
