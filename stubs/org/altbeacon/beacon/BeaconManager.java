/*
 * Stand-in for the Android Beacon Library (org.altbeacon.beacon), which the package registry does
 * not serve. Bluetooth ranging needs a device, so this is a plain stand-in written from the app's
 * callers (CmAppTask, BeaconRangeNotifier, attendanceV2, fragment/beacons, activity/BeaconReportTask,
 * util): nothing scans; a test or a run hands BeaconManager.deliverBeacons() the beacons in range
 * (ids, distance, rssi) and the manager passes them to its range and monitor notifiers.
 *
 * One manager per process. bind() connects at once; startRangingBeaconsInRegion() and
 * startMonitoringBeaconsInRegion() record regions; deliverBeacons() plays one scan.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManager {

    private static BeaconManager instance;

    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final Set<RangeNotifier> rangeNotifiers = new CopyOnWriteArraySet<>();
    private final Set<MonitorNotifier> monitorNotifiers = new CopyOnWriteArraySet<>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<>();
    /** Monitored regions and whether the last delivery was inside each. */
    private final Map<Region, Boolean> monitoredRegions = new ConcurrentHashMap<>();

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        // Parsers added here change nothing in this stub; the library uses them to decode
        // advertisements.
        return beaconParsers;
    }

    public void bind(BeaconConsumer consumer) {
        // Connects synchronously; the library calls onBeaconServiceConnect later, once its
        // scanning service is bound.
        consumer.onBeaconServiceConnect();
    }

    /** No scanning service runs, so there is nothing to release. */
    public void unbind(BeaconConsumer consumer) {
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    public void removeRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.remove(notifier);
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.add(notifier);
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
        rangedRegions.add(region);
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region, false);
    }

    public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    /**
     * One scan with these beacons in range: each monitored region whose inside/outside state
     * changes is reported to the monitor notifiers, then each ranged region gets its matching
     * beacons (possibly none) at every range notifier.
     */
    public void deliverBeacons(Collection<Beacon> beaconsInRange) {
        for (Map.Entry<Region, Boolean> entry : monitoredRegions.entrySet()) {
            Region region = entry.getKey();
            boolean inside = !matching(region, beaconsInRange).isEmpty();
            if (inside != entry.getValue()) {
                entry.setValue(inside);
                for (MonitorNotifier notifier : monitorNotifiers) {
                    if (inside) {
                        notifier.didEnterRegion(region);
                    } else {
                        notifier.didExitRegion(region);
                    }
                    notifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
                }
            }
        }
        for (Region region : rangedRegions) {
            List<Beacon> inRegion = matching(region, beaconsInRange);
            for (RangeNotifier notifier : rangeNotifiers) {
                notifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
    }

    private static List<Beacon> matching(Region region, Collection<Beacon> beacons) {
        List<Beacon> result = new ArrayList<>();
        for (Beacon beacon : beacons) {
            if (region.matchesBeacon(beacon)) {
                result.add(beacon);
            }
        }
        return result;
    }
}
