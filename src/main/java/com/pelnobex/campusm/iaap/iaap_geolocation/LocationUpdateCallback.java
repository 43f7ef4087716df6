/*
 * Receives fused location results for the helper. It keeps the more accurate fix, stops updates
 * after each delivery, and pushes the new state to the WebView.
 */
package com.pelnobex.campusm.iaap.iaap_geolocation;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.pelnobex.campusm.Dbg;

final class LocationUpdateCallback extends LocationCallback {
    final IaapGeoLocationHelper helper;

    LocationUpdateCallback(IaapGeoLocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        Location lastLocation = locationResult.getLastLocation();

        Dbg.i("Iaap Location  Update","Long->"+lastLocation.getLongitude()+", Lat->"+lastLocation.getLatitude()+", Accuracy->"+lastLocation.getAccuracy());
        if (this.helper.lastLocation == null){
            this.helper.lastLocation = lastLocation;
        }
        else {
            // A smaller accuracy value is a smaller error radius, so a 12 m fix replaces a 30 m
            // one; equal values also replace it.
            if (lastLocation.getAccuracy() <= this.helper.lastLocation.getAccuracy()){
                this.helper.lastLocation = lastLocation;
            }
        }


        // Removing updates here means each updateLocation call yields one delivery.
        this.helper.fusedLocationClient.removeLocationUpdates(this.helper.mLocationCallBack);

        this.helper.sendGeoStateToWebview();
    }
}
