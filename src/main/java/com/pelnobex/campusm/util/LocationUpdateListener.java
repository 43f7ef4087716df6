/*
 * Provider callback that keeps the app-wide current location up to date and passes each fix on to
 * every registered GPS listener.
 */
package com.pelnobex.campusm.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pelnobex.campusm.cmApp;

/**
 * LocationListener for GPS/Network
 */
final class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        // if this is a better location than the current one, use it instead

        if (LocationHelper.isBetterLocation(location, cmApp.currentLocation)) {
            // Replaced only when isBetterLocation accepts the new fix against the stored one.
            cmApp.currentLocation = location;
            // Gap between the device clock and the fix time, e.g. a clock of 10,000 ms and a fix
            // time of 9,200 ms give 800.
            cmApp.gpstimeoffset = System.currentTimeMillis() - location.getTime();
        }


        // Every listener gets the fix, even one that did not replace currentLocation.
        for (cmGPSListener listener : cmApp.gpsListenerArray) {
            try {
                listener.onLocationChange(location);
            } catch (Exception ex) {
                // An exception from one listener is printed and the loop moves on to the next.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(final String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
