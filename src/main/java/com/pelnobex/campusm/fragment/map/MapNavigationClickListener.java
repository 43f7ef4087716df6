/*
 * Handles a click for one of four map fragments, chosen by type: 0 for CampusMapFragment, 1 for
 * CatalogListFragment, 2 for GoogleMapFragment and any other value for PositionListFragment. The
 * fragment must match the type, or the cast throws. Each case bundles the map code and position
 * codes and navigates to destination 37 or 23.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;

import java.util.ArrayList;
import java.util.HashMap;

final class MapNavigationClickListener implements View.OnClickListener {
  public final int type;
  final Fragment fragment;

  public MapNavigationClickListener(int type, Fragment fragment) {
    this.type = type;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    int type = this.type;
    boolean shouldOpenList;
    Fragment fragment = this.fragment;
    switch (type) {
      case 0: {
        CampusMapFragment f = (CampusMapFragment) fragment;
        FragmentHolder activity = (FragmentHolder) f.getActivity();
        // Cases 0 and 2 go back from the current screen before navigating, and pass on its map,
        // location and position codes.
        activity.onBackPressed();
        Bundle data = new Bundle();
        data.putStringArrayList("positionList", f.positionCodes);
        data.putString("mapCode", f.mapCode);
        data.putString("locCode", f.locCode);
        data.putString("posCode", f.posCode);
        data.putBoolean("isFromCampusMap", true);
        activity.navigate(37, data);
        return;
      }
      case 1: {
        CatalogListFragment f = (CatalogListFragment) fragment;
        ArrayList maps = f.app.dh.getMaps(f.app.profileId, f.code);
        if (maps.size() > 0) {
          // The first map row's hidecampusmap value picks the destination: any value containing
          // "1" goes to 37. Any other value, or no map rows at all, goes to 23.
          shouldOpenList = ((String) ((HashMap) maps.get(0)).get("hidecampusmap")).contains("1");
        } else {
          shouldOpenList = false;
        }

        Bundle data = new Bundle();
        data.putString("mapCode", f.code);
        if (shouldOpenList) {
          ((FragmentHolder) f.getActivity()).navigate(37, data);
        } else if (!shouldOpenList) {
          ((FragmentHolder) f.getActivity()).navigate(23, data);
        }

        return;
      }
      case 2: {
        GoogleMapFragment f = (GoogleMapFragment) fragment;
        FragmentHolder activity = (FragmentHolder) f.getActivity();
        activity.onBackPressed();
        Bundle data = new Bundle();
        data.putStringArrayList("positionList", f.positionList);
        data.putString("mapCode", f.mapCode);
        data.putString("locCode", f.locCode);
        data.putString("posCode", f.posCode);
        activity.navigate(23, data);
        return;
      }
      default: {
        PositionListFragment f = (PositionListFragment) fragment;
        ArrayList maps = f.app.dh.getMaps(f.app.profileId, f.mapCode);
        if (maps.size() > 0) {
          shouldOpenList = ((String) ((HashMap) maps.get(0)).get("hidecampusmap")).contains("1");
        } else {
          shouldOpenList = false;
        }

        ArrayList locations;
        // While the search view is expanded, only the filtered locations are passed on.
        if (MenuItemCompat.isActionViewExpanded(f.searchMenuItem)) {
          locations = f.filteredLocations;
        } else {
          locations = f.locations;
        }

        Bundle data = new Bundle();
        String mapCode = f.mapCode;
        data.putString("mapCode", mapCode);
        data.putString("locCode", f.categoryCode);
        ArrayList posCodes = new ArrayList();

        for (int i = 0; i < locations.size(); i++) {
          HashMap location = (HashMap) locations.get(i);
          // Only positions on this map are kept: with mapCode "A", rows from map "B" are dropped.
          if (location.get("mapCode").equals(mapCode)) {
            posCodes.add(location.get("posCode"));
          }
        }

        data.putStringArrayList("positionList", posCodes);
        if (shouldOpenList) {
          ((FragmentHolder) f.getActivity()).navigate(37, data);
        } else if (!shouldOpenList) {
          ((FragmentHolder) f.getActivity()).navigate(23, data);
        }
      }
    }
  }
}
