package com.pelnobex.campusm.attendanceV2.jobServices;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Hands each fused location fix to the upload service, which checks in on the first usable one.
 */
final class LocationUpdateCallback extends LocationCallback {
    final UploadEventsJobService service;

    LocationUpdateCallback(UploadEventsJobService service) {
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // A result can arrive without a fix; the service is only handed a non-null location.
        if (locationResult.getLastLocation() != null) {
            service.onLocationChangedGoogleServiceCallback(locationResult.getLastLocation());
        }
    }
}
