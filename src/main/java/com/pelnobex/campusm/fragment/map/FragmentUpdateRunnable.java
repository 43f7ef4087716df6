/*
 * Runs one deferred UI update, picked by caseId, against a target whose type depends on that case.
 * Case 0 restores an around-here search, 1 redraws the campus map, 2 stores startup data, 3 moves
 * a Google map camera to its bounds, and 4 refreshes the options menu. Case 5 and any other value
 * refresh a favourites action list's adapter. The caller must pass a target of the matching type,
 * or the cast fails.
 */
package com.pelnobex.campusm.fragment.map;

import android.widget.ArrayAdapter;

import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.pelnobex.campusm.activity.FragmentHolder;

final class FragmentUpdateRunnable implements Runnable {
	final Object target;
	public final int caseId;
	
	public FragmentUpdateRunnable(Object object, int i){
		caseId = i;
		target = object;
	}

	@Override
	public final void run() {
		switch (caseId){
		case 0:
			AroundHereFragment fragment = (AroundHereFragment) target;
			// The saved query is replayed only when the search view was left open, and setQuery
			// with true submits it.
			if((fragment.loaded)&&(fragment.query!=null)){
				MenuItemCompat.expandActionView(fragment.searchMenuItem);
				fragment.searchView.setQuery(fragment.query,true);
			}
			break;
		case 1:
			CampusMapFragment cmf = (CampusMapFragment) target;
			// A redraw posted by a map or pin download that ended after the map screen closed
			// has no screen to draw on.
			if(!cmf.isAdded()) break;
			// With no position codes the map is centred on the user's location; otherwise the
			// listed positions are drawn.
			if((cmf.positionCodes==null)||(cmf.positionCodes.size()==0)){
				cmf.loadMapWithLocation();
			} else{
				cmf.loadMapWithPositions();
			}
			//Fit map to markers
			cmf.fitMapToMarkers();
			break;
		case 2:
			CatalogListFragment clf = ((DefaultMapClickListener) target).fragment;
			clf.app.dh.insertStartupData(clf.app.startupData);
			break;
		case 3:
			GoogleMapFragment googleMapFragment = (GoogleMapFragment) target;
			// This form of newLatLngBounds can only be used after the map view has been laid out.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(googleMapFragment.bounds, 0);
			googleMapFragment.googleMap.moveCamera(cu);
			googleMapFragment.showMarkers();
			break;
		case 4: ListMapFavFragment lmf = (ListMapFavFragment) target;

			// getActivity is null once the fragment is detached, so the menu is refreshed only
			// while it is attached.
			if(lmf.getActivity()!=null) ((FragmentHolder)lmf.getActivity()).supportInvalidateOptionsMenu();
			break;
		case 5: {

			ArrayAdapter mapItemArrayAdapter = (ArrayAdapter) ((AddFavouriteRunnable) target).fragment.actionList.getAdapter();
			if(mapItemArrayAdapter!=null) mapItemArrayAdapter.notifyDataSetChanged();
			break;
		}
		default: {

			// Any caseId other than 0 to 5 is treated as a RemoveFavouriteRunnable target.
			ArrayAdapter mapItemArrayAdapter = (ArrayAdapter) ((RemoveFavouriteRunnable) target).fragment.actionList.getAdapter();
			if(mapItemArrayAdapter!=null) mapItemArrayAdapter.notifyDataSetChanged();
			break;
		}
		}

	}

}
