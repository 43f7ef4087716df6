/*
 * On a dialog button press, asks Play services whether the device's location settings satisfy a
 * high-accuracy request with zero intervals. If the check fails in a resolvable way,
 * ResolvableFailureListener shows the system prompt to change the settings; success needs no
 * handling here.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

//Simple listener to show the Google location settings resolution popup.
final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * Public so that ResolvableFailureListener can reach the activity and start the resolution on
     * it.
     */
    public final FragmentHolder holder;

    LocationSettingsClickListener(FragmentHolder activity) {
        this.holder = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this.holder.getApplicationContext())
                .checkLocationSettings(builder.build());
        // Registering with the activity ties the failure listener to its lifecycle, so the
        // listener is removed when the activity stops.
        task.addOnFailureListener(this.holder, new ResolvableFailureListener(this));
    }
}
