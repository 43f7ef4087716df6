/*
 * Receives each batch of ranged beacons and keeps the fragment's detected-beacon list current. New
 * beacons are handed to processBeacon, while repeat sightings re-check active timetable beacons
 * instead.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.listener.OnBeaconInRangeListener;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Adds each newly seen beacon to detectedBeacons, compared with equals. updateBeaconRssi is called
 * for every beacon, new or already known.
 */
final class BeaconRangeHandler extends OnBeaconInRangeListener {
    final BeaconRegisterFragment fragment;

    BeaconRangeHandler(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onBeaconInRange(Collection beacons, Region region) {
        for (Beacon beacon : (Collection<Beacon>) beacons) {
            BeaconRegisterFragment bf = this.fragment;
            boolean isNewBeacon = true;
            // A linear scan per ranged beacon, so each batch costs the batch size times the list
            // length.
            for (Beacon curr : (Iterable<Beacon>) bf.detectedBeacons) {
                if (curr.equals(beacon)) {
                    isNewBeacon = false;
                    break;
                }
            }

            if (isNewBeacon) {
                bf.detectedBeacons.add(beacon);
                BeaconRegisterFragment.processBeacon(bf, beacon);
            } else {
                // A known beacon re-runs the timetable check on every sighting instead of
                // processing the beacon again.
                BeaconRegisterFragment.checkActiveTimetableBeacons(bf);
            }
            BeaconRegisterFragment.updateBeaconRssi(bf, beacon);
        }
    }
}
