/*
 * Stand-in for the Android Beacon Library (org.altbeacon.beacon), which the package registry does
 * not serve. Bluetooth ranging needs a device, so this is a plain stand-in written from the app's
 * callers (CmAppTask, BeaconRangeNotifier, attendanceV2, fragment/beacons, activity/BeaconReportTask,
 * util): nothing scans; a test or a run hands BeaconManager.deliverBeacons() the beacons in range
 * (ids, distance, rssi) and the manager passes them to its range and monitor notifiers.
 *
 * A beacon layout; with no radio there is nothing to decode, so the layout is only accepted.
 */
package org.altbeacon.beacon;

public class BeaconParser {

    public BeaconParser setBeaconLayout(String beaconLayout) {
        // The layout is ignored; the library parses it and throws on a malformed one.
        return this;
    }
}
