/*
 * Serves the favourites map-choice dialog, with the job picked by mode. Mode 0 stores the tapped
 * list index in the fragment. Mode 1 uses that index to open the chosen map showing only its
 * favourite positions. Mode 0 must run before mode 1, since mode 1 does nothing while
 * selectedIndex is -1.
 */
package com.pelnobex.campusm.fragment.map;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;

import java.util.ArrayList;
import java.util.HashMap;

final class FavListDialogClickListener implements DialogInterface.OnClickListener {
	
	public final int mode;
	final FavListFragment fragment;
	
	public FavListDialogClickListener(FavListFragment fav, int i){
		this.mode = i;
		fragment = fav;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode){
		case 0: 
			//which is the index selected from the list
			fragment.selectedIndex = which;
			break;
		case 1:
			if(fragment.selectedIndex!=-1){
				Bundle b = new Bundle();

				// The stored index is looked up in mapsForDialog, so it must index that list.
				String theMapKey = (String) ((HashMap) fragment.mapsForDialog.get(fragment.selectedIndex)).get("code");

				b.putString("mapCode", theMapKey);
				ArrayList<String> fav_pos_list = new ArrayList<String>();
				// Collects the posCode of every favourite whose mapCode matches. For example,
				// favourites on maps A, B and A, with A chosen, give two codes.
				for(int idx=0;idx<fragment.favourites.size();idx++){
					HashMap anObj = (HashMap)fragment.favourites.get(idx);
					String mapKey = (String) anObj.get("mapCode");
					
					if(mapKey.equals(theMapKey)){
						String posCode = (String) anObj.get("posCode");
						fav_pos_list.add(posCode);
					}
				}
				
				//Bundle up the map key and the fav list and set the fragment
				b.putStringArrayList("positionList", fav_pos_list);
				b.putBoolean("favourites", true);
				
				//Get the map details from the DB
				ArrayList<Object> maps = fragment.app.dh.getMaps(fragment.app.profileId, theMapKey);
				// With no map row the type is an empty string, which holds no "1", so screen 23 is
				// opened.
				String mapType = !(maps.size()>0) ? "" : (String)((HashMap)maps.get(0)).get("hidecampusmap");
				
				// A hidecampusmap value containing "1" routes to screen 37, and any other value
				// routes to 23.
				Boolean cmMap = mapType.contains("1");
				if(cmMap){
					((FragmentHolder)fragment.getActivity()).navigate(37, b);
				} else if(!cmMap){
					((FragmentHolder)fragment.getActivity()).navigate(23, b);
				}
			}
		}
	}

}
