/*
 * Waits for the result of the location settings resolution dialog and starts location updates when
 * the user accepts.
 */
package com.pelnobex.campusm.iaap.iaap_geolocation;

import android.app.Activity;
import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;

final class ResolutionResultListener extends FragmentHolder.OnActivityResultListener {
    final LocationSettingsFailureListener listener;

    ResolutionResultListener(LocationSettingsFailureListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onActiviyResult(int requestCode,  int resultCode,  Intent data) {
        // Other request codes and cancelled results are ignored. settingsResolved stays false, so
        // the next callback checks settings again.
        if (requestCode== IaapGeoLocationHelper.REQUEST_CODE_IAAP_LOCATION && resultCode == Activity.RESULT_OK) {
            listener.helper.updateLocation();
        }
    }
}
