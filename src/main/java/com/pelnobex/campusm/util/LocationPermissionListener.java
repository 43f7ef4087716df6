/*
 * Callback for a location permission request. On a grant it re-checks fine location, clears the
 * stored location-check flag, subscribes the shared LocationHelper listeners to the providers
 * chosen at construction, and then tells the optional listener. Network updates start
 * independently of the other flags, while the fused client takes priority over plain GPS, so at
 * most one of those two is started. A second stored flag is cleared once both fine and background
 * location are held. A denial or an empty result only reaches the listener's denied callback.
 */
package com.pelnobex.campusm.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.map.OnLocationPermissionGrantedListener;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

/**
 * Handles the location permission result: starts location updates when granted
 */
final class LocationPermissionListener extends OnPermissionRequestListener {
    final Activity activity;
    final boolean networkEnabled;
    final LocationManager locationManager;
    final boolean fusedEnabled;
    final cmApp app;
    final boolean gpsEnabled;
    final OnLocationPermissionGrantedListener listener;

    LocationPermissionListener(Activity activity, boolean networkEnabled, LocationManager locationManager, boolean fusedEnabled, cmApp app, boolean gpsEnabled, OnLocationPermissionGrantedListener listener) {
        this.activity = activity;
        this.networkEnabled = networkEnabled;
        this.locationManager = locationManager;
        this.fusedEnabled = fusedEnabled;
        this.app = app;
        this.gpsEnabled = gpsEnabled;
        this.listener = listener;
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Only the first grant result is read, and an empty result array counts as denied; any other
        // entries are ignored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            final Activity activity = this.activity;

            // The first grant result is not relied on alone: if fine location is not actually held
            // now, no updates start and neither listener callback fires.
            if (PermissionsHelper.checkPermissionsNoPrompt(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                SharedPreferencesHelper.saveBoolean(activity, "_shouldCheckLocation", false);

                if (this.networkEnabled) {
                    final LocationManager locationManager = this.locationManager;
                    // A minimum time and distance of 0 ask for every update the network provider
                    // delivers.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, LocationHelper.locationListener);
                }

                if (this.fusedEnabled) {
                    // fused enabled
                    LocationRequest locationRequest = new LocationRequest();
                    // Preferred interval of 5000 ms, with a fastest interval of 2000 ms, so fused
                    // fixes arrive no more often than every 2 seconds.
                    locationRequest.setInterval(5000);
                    locationRequest.setFastestInterval(2000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                    // Fused updates go to gpsLocationListener, while the network and GPS providers
                    // feed locationListener.
                    LocationServices.FusedLocationApi.requestLocationUpdates(app.getGoogleApiClient(), locationRequest, LocationHelper.gpsLocationListener);
                } else if (this.gpsEnabled) {
                    final LocationManager locationManager = this.locationManager;

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, LocationHelper.locationListener);
                }

                if (this.listener != null) {
                    this.listener.onRequestGranted();
                }
            }

            // This check runs whether or not the fine-location block above started anything.
            if (PermissionsHelper.checkPermissionsNoPrompt(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    && PermissionsHelper.checkPermissionsNoPrompt(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                SharedPreferencesHelper.saveBoolean(activity, "_shouldCheckFineAndBackground", false);
            }
        } else if (this.listener != null) {
            // Reached on a denied first result or an empty result array.
            this.listener.onPermissionDenied();
        }
    }
}
