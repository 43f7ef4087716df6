/*
 * Navigates to destination 22 for the position whose coordinates match a tapped Google map info
 * window, passing its posCode and mapCode. The whole positions list is scanned, so every position
 * at those coordinates triggers a navigation.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelnobex.campusm.activity.FragmentHolder;
import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class PositionInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
  final GoogleMapFragment mapFragment;
  final ArrayList positions;

  PositionInfoWindowClickListener(GoogleMapFragment mapFragment, ArrayList positions) {
    this.mapFragment = mapFragment;
    this.positions = positions;
  }

  @Override
  public final void onInfoWindowClick(Marker marker) {
    Iterator localIterator = positions.iterator();

    while (localIterator.hasNext()) {
      HashMap map = (HashMap) localIterator.next();
      float lat = Float.parseFloat((String) map.get("latitude"));
      float lng = Float.parseFloat((String) map.get("longitude"));

      // The parsed floats are widened to double and compared exactly, so a marker matches only
      // when its coordinates equal these float values.
      if ((marker.getPosition().latitude == lat) && (marker.getPosition().longitude == lng)) {
        Bundle bundle = BundleHelper.withString("posCode", (String) map.get("posCode"));
        bundle.putString("mapCode", (String) map.get("mapCode"));
        ((FragmentHolder) mapFragment.getActivity()).navigate(22, bundle);
      }
    }
  }
}
