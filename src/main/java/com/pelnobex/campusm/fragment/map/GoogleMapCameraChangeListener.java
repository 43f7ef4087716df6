/*
 * Receives camera moves on a GoogleMapFragment's map. The handler reads the new camera target and
 * changes nothing in the fragment or on the map.
 */
package com.pelnobex.campusm.fragment.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

final class GoogleMapCameraChangeListener implements GoogleMap.OnCameraChangeListener {
  final GoogleMapFragment fragment;

  GoogleMapCameraChangeListener(GoogleMapFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCameraChange(CameraPosition position) {
    LatLng latlng = position.target;

    fragment.getClass();
  }
}
