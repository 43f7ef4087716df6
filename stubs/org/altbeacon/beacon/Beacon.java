/*
 * Stand-in for the Android Beacon Library (org.altbeacon.beacon), which the package registry does
 * not serve. Bluetooth ranging needs a device, so this is a plain stand-in written from the app's
 * callers (CmAppTask, BeaconRangeNotifier, attendanceV2, fragment/beacons, activity/BeaconReportTask,
 * util): nothing scans; a test or a run hands BeaconManager.deliverBeacons() the beacons in range
 * (ids, distance, rssi) and the manager passes them to its range and monitor notifiers.
 *
 * A beacon as seen in one scan: its three identifiers, estimated distance in metres and rssi.
 * Two beacons are equal when their identifiers are.
 */
package org.altbeacon.beacon;

import java.util.Objects;

public class Beacon {

    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;
    private final double distance;
    private final int rssi;

    /** Identifiers as text (uuid, major, minor; null for none), distance in metres, rssi in dBm. */
    public Beacon(String id1, String id2, String id3, double distance, int rssi) {
        this.id1 = id1 == null ? null : Identifier.parse(id1);
        this.id2 = id2 == null ? null : Identifier.parse(id2);
        this.id3 = id3 == null ? null : Identifier.parse(id3);
        this.distance = distance;
        this.rssi = rssi;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    /**
     * Returns the distance given at construction; the library estimates it from rssi and transmit
     * power.
     */
    public double getDistance() {
        return distance;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Beacon)) {
            return false;
        }
        Beacon beacon = (Beacon) other;
        return Objects.equals(id1, beacon.id1) && Objects.equals(id2, beacon.id2) && Objects.equals(id3, beacon.id3);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id1, id2, id3);
    }

    @Override
    public String toString() {
        return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }
}
