package com.pelnobex.campusm.attendanceV2.util;

import androidx.annotation.NonNull;

/**
 * Told of the beacon UUIDs the attendance page wants ranged (BeaconUUIDList).
 */
public interface BeaconUUIDListener {
    /**
     * Runs on whatever thread calls BeaconUUIDList.setUuidList.
     */
    void onListUpdated(@NonNull String[] beaconStringUUIDs);
}
