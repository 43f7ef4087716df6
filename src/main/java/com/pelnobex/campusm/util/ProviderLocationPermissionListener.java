/*
 * Permission result handler that starts updates from one named provider into
 * LocationHelper.locationListener once fine location is held.
 */
package com.pelnobex.campusm.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

/**
 * Handles the location permission result: starts updates from the given provider when granted
 */
final class ProviderLocationPermissionListener extends OnPermissionRequestListener {
    final Activity activity;
    final LocationManager locationManager;
    final String provider;

    ProviderLocationPermissionListener(Activity activity, LocationManager locationManager, String provider) {
        this.activity = activity;
        this.locationManager = locationManager;
        this.provider = provider;
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        final Activity activity = this.activity;
        // The flag is cleared before the result is checked, so it is reset even on a denial.
        SharedPreferencesHelper.saveBoolean(activity, "_shouldCheckLocation", false);

        // Both the first grant result and a live check of fine location must pass; a denial starts
        // nothing and shows nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            final LocationManager locationManager = this.locationManager;

            // A minimum time and distance of 0 ask for every update the provider delivers.
            locationManager.requestLocationUpdates(this.provider, 0, 0, LocationHelper.locationListener);
        }
    }
}
