/*
 * Turns the result of the fine location permission request into a granted flag and passes it to
 * the helper, which stores it.
 */
package com.pelnobex.campusm.iaap.iaap_geolocation;

import android.content.pm.PackageManager;

import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class GeoPermissionListener extends OnPermissionRequestListener {
    final IaapGeoLocationHelper helper;

    GeoPermissionListener(IaapGeoLocationHelper helper) {
        super();

        this.helper = helper;
    }

    @Override
    public final void onRequestPermissionsResult(String[] permission, int[] grantResults) {

        // An empty results array, as on a cancelled request, counts as not granted.
        boolean isGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // Only the first result is read, because the request asks for a single permission.
        IaapGeoLocationHelper.onLocationPermissionChanged(helper, isGranted);
    }
}
