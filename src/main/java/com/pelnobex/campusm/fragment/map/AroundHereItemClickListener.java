/*
 * Turns a tap on an around-here result into an app action: it reads the item at that position from
 * the fragment's results, parses its link with the action broker and hands the action to the
 * hosting activity.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;

final class AroundHereItemClickListener implements AdapterView.OnItemClickListener {
	
	final AroundHereFragment fragment;
	
	AroundHereItemClickListener(AroundHereFragment aroundHereFragment){
		fragment = aroundHereFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> av, View v, int position, long id) {

		// The position indexes fragment.results directly, so the list must show that same list in
		// that order.
		AroundHereItem theItem = (AroundHereItem) fragment.results.get(position);

		// Handle click
		ActionBroker.ActionInstance theAction = fragment.actionBroker.parseUrlAction(theItem.getLink(),false);

		//perform the click action
		((FragmentHolder)fragment.getActivity()).performAction(theAction);

	}

}
