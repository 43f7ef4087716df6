/*
 * A pull-to-refresh on the position list starts a background reload of the list through the
 * fragment.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

final class PositionListRefreshListener implements PullToRefreshAttacher.OnRefreshListener {
	
	final PositionListFragment fragment;
	
	PositionListRefreshListener(PositionListFragment positionListFragment){
		fragment = positionListFragment;
	}

	@Override
	public final void onRefreshStarted(View view) {
		PositionListFragment.startBackgroundLoad(fragment);
	}
}
