/*
 * On a click in a campus map popup, navigates to destination 22 with the posCode of the position
 * row given at construction and the fragment's mapCode. Each popup therefore needs a listener
 * holding its own row.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import helpers.BundleHelper;

import java.util.HashMap;

final class CampusMapInfoClickListener implements View.OnClickListener {
  final CampusMapFragment fragment;
  final HashMap position;

  CampusMapInfoClickListener(CampusMapFragment fragment, HashMap position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    Bundle bundle2 = BundleHelper.withString("posCode", (String) position.get("posCode"));
    bundle2.putString("mapCode", fragment.mapCode);
    // On a map of the favourites, a position removed from them leaves the map too.
    if (fragment.getArguments().getBoolean("favourites"))
      bundle2.putSerializable("listener", new FavouriteRemovalListener(fragment.positionCodes));
    ((FragmentHolder) fragment.getActivity()).navigate(22, bundle2);
  }
}
