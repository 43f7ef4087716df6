/*
 * Stand-in for the Android Beacon Library (org.altbeacon.beacon), which the package registry does
 * not serve. Bluetooth ranging needs a device, so this is a plain stand-in written from the app's
 * callers (CmAppTask, BeaconRangeNotifier, attendanceV2, fragment/beacons, activity/BeaconReportTask,
 * util): nothing scans; a test or a run hands BeaconManager.deliverBeacons() the beacons in range
 * (ids, distance, rssi) and the manager passes them to its range and monitor notifiers.
 *
 * An identifier part of a beacon or region. As in the library, a decimal number is kept as its
 * number (so "0100" and "100" are the same) and any other text (a uuid) in lower case.
 */
package org.altbeacon.beacon;

import java.util.Locale;

public class Identifier {

    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier parse(String text) {
        String trimmed = text.trim();
        if (trimmed.matches("[0-9]{1,9}")) {
            return new Identifier(String.valueOf(Integer.parseInt(trimmed)));
        }
        // Other text is kept as it is; the library throws IllegalArgumentException for text that
        // is not decimal, hex or a uuid.
        return new Identifier(trimmed.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && value.equals(((Identifier) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
