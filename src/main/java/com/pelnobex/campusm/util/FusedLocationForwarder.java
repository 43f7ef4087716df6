package com.pelnobex.campusm.util;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * LocationListener for the Fused API which forwards all
 * updates to LocationHelper.locationListener
 */
final class FusedLocationForwarder implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        // Fused fixes go through the same path as GPS and network fixes, so the better-location
        // rule applies to them too.
        LocationHelper.locationListener.onLocationChanged(location);
    }
}
