/*
 * When the settings check succeeds, marks the helper's settings as resolved, so later callbacks
 * start updates directly, and starts location updates now.
 */
package com.pelnobex.campusm.iaap.iaap_geolocation;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

final class LocationSettingsSuccessListener implements OnSuccessListener {
    final IaapGeoLocationHelper helper;

    LocationSettingsSuccessListener(IaapGeoLocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onSuccess(Object result) {
        LocationSettingsResponse response = (LocationSettingsResponse)result;
        this.helper.settingsResolved = true;
        this.helper.updateLocation();
    }
}
