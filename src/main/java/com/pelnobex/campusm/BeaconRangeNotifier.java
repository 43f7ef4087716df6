/*
 * Receives ranging results from the AltBeacon library and routes them by the taskId fixed at
 * construction. Every taskId passes the beacons and region to each listener in the app's
 * beaconInRangeListeners, and drops any listener whose callback throws. Only taskId 0 also handles
 * beacons: each ranged beacon not already in the app's interactiveBeacons list is added there and
 * passed to cmApp.handleBeaconSeen. A beacon seen over repeated ranging cycles is therefore
 * handled once, until that list is replaced.
 */
package com.pelnobex.campusm;

import com.pelnobex.campusm.listener.OnBeaconInRangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

final class BeaconRangeNotifier implements RangeNotifier {
    public final int taskId;
    final cmApp app;

    public BeaconRangeNotifier(cmApp cmApp, int i) {
        taskId = i;
        this.app = cmApp;
    }

    @Override
    public final void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        switch (taskId) {
            case 0:
                if (this.app.beaconInRangeListeners.size() > 0) {
                    Iterator<OnBeaconInRangeListener> i = this.app.beaconInRangeListeners.iterator();
                    while (i.hasNext()) {
                        OnBeaconInRangeListener notifier = i.next();
                        try {
                            notifier.onBeaconInRange(beacons, region);
                        } catch (Exception e) {
                            // Removing through the iterator drops the failing listener without
                            // breaking the loop, and that listener gets no later results.
                            i.remove();
                            e.printStackTrace();
                        }
                    }
                }
                Iterator<Beacon> beaconIterator = beacons.iterator();
                while (beaconIterator.hasNext()) {
                    Beacon beacon = beaconIterator.next();
                    // check to see if we already know about this beacon, we'll
                    // not want to double trigger
                    boolean isnew = true;
                    Iterator<Beacon> iter = this.app.interactiveBeacons.iterator();
                    while (iter.hasNext()) {
                        Beacon knownB = iter.next();
                        // Matching relies on Beacon.equals. For example, with A already known and
                        // a result of A and B, only B reaches handleBeaconSeen.
                        if (beacon.equals(knownB)) {
                            isnew = false;
                            Dbg.i("BEACON", "Prevented beacon with UUID "
                                    + beacon.getId1() + " from triggering due to duplication.");
                            break;
                        }
                    }
                    if (isnew) {
                        try {
                            // The beacon is recorded before it is handled, so if handleBeaconSeen
                            // throws, the beacon still counts as known and is not retried on the
                            // next cycle.
                            this.app.interactiveBeacons.add(beacon);
                            cmApp.handleBeaconSeen(this.app, beacon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            // Unlike case 0, no beacon is recorded here or handed to handleBeaconSeen.
            default:
                // results here will be forwarded to the listeners.
                if (this.app.beaconInRangeListeners.size() > 0) {
                    Iterator<OnBeaconInRangeListener> i = this.app.beaconInRangeListeners.iterator();
                    while (i.hasNext()) {
                        OnBeaconInRangeListener notifier = i.next();
                        try {
                            notifier.onBeaconInRange(beacons, region);
                        } catch (Exception e) {
                            i.remove();
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
