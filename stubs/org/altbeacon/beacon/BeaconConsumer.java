/*
 * Stand-in for the Android Beacon Library (org.altbeacon.beacon), which the package registry does
 * not serve. Bluetooth ranging needs a device, so this is a plain stand-in written from the app's
 * callers (CmAppTask, BeaconRangeNotifier, attendanceV2, fragment/beacons, activity/BeaconReportTask,
 * util): nothing scans; a test or a run hands BeaconManager.deliverBeacons() the beacons in range
 * (ids, distance, rssi) and the manager passes them to its range and monitor notifiers.
 *
 * What binds to the beacon manager; BeaconManager.bind() calls onBeaconServiceConnect() at once.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {

    void onBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
