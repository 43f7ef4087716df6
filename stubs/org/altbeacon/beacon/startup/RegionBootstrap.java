/*
 * Stand-in for the Android Beacon Library (org.altbeacon.beacon), which the package registry does
 * not serve. Bluetooth ranging needs a device, so this is a plain stand-in written from the app's
 * callers (CmAppTask, BeaconRangeNotifier, attendanceV2, fragment/beacons, activity/BeaconReportTask,
 * util): nothing scans; a test or a run hands BeaconManager.deliverBeacons() the beacons in range
 * (ids, distance, rssi) and the manager passes them to its range and monitor notifiers.
 *
 * Monitors one region for the application from construction until disable().
 */
package org.altbeacon.beacon.startup;

import android.os.RemoteException;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

public class RegionBootstrap {

    private final BeaconManager beaconManager;
    private final Region region;

    public RegionBootstrap(BootstrapNotifier application, Region region) {
        this.region = region;
        beaconManager = BeaconManager.getInstanceForApplication(application.getApplicationContext());
        beaconManager.addMonitorNotifier(application);
        try {
            // Monitoring starts at once here; the library starts it after binding its scanning
            // service.
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void disable() {
        try {
            beaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
