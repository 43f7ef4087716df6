package com.pelnobex.campusm.fragment.map;

import android.view.View;
import android.widget.AdapterView;

/**
 * Posts the opening of the tapped favourite's detail to the fragment's handler rather than
 * running it inside the click callback.
 */
final class FavListItemClickListener implements AdapterView.OnItemClickListener {
	
	final FavListFragment fragment;
	
	FavListItemClickListener(FavListFragment favListFragment){
		fragment = favListFragment;
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int position, long id) {
		fragment.handler.post(new PositionNavigateRunnable(this,position));
	}

}
