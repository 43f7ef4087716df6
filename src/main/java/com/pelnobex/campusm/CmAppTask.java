/*
 * Runs one of several app setup or refresh jobs against the shared cmApp, chosen by the taskId
 * given at construction. Case 1 sets up beacon monitoring. It installs the beacon parser once,
 * resets the known-beacon list that range notification checks, and creates a RegionBootstrap for
 * each two-part region string. It then either applies the scan periods or disables every
 * bootstrap, depending on the Bluetooth check. The other listed ids refresh alerts or the current
 * location, and any unlisted id rebuilds the PGSearch content after a delay.
 */
package com.pelnobex.campusm;

import com.pelnobex.campusm.util.BeaconHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.RegionBootstrap;

final class CmAppTask implements Runnable {
    final cmApp app;
    public final int taskId;

    public CmAppTask(cmApp cmApp, int i) {
        taskId = i;
        this.app = cmApp;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                this.app.updateAlerts();
                return;
            case 1:
                Region region;
                /*
                 * Create a Bootstrap Notifier (Region Search) for each
                 * configured region
                 */
                this.app.beaconCount++;
                this.app.beaconManager = BeaconManager.getInstanceForApplication(this.app);
                // The parser is built only when none is stored yet, and the manager's parser list
                // is cleared first so that this layout is the only one in use.
                if (this.app.beaconParser == null) {
                    this.app.beaconManager.getBeaconParsers().clear();
                    this.app.beaconParser = new BeaconParser().setBeaconLayout(
                            "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
                    this.app.beaconManager.getBeaconParsers().add(this.app.beaconParser);
                }
                /*
                 * Set up Interactive Beacons
                 */
                this.app.interactiveBeacons = new ArrayList<Beacon>();

                /*
                 * Now bootstrap against configured regions
                 */
                for (String uniqueRegion : BeaconHelper.getUniqueRegions(this.app)) {
                    String[] regionDetails = uniqueRegion.split("_");
                    // For example, a UUID and 7 joined by an underscore give a region named by
                    // that string, with major 7 and a null minor, which the library treats as
                    // matching any minor; strings that split into one or three parts are skipped.
                    if (regionDetails.length == 2) {
                        // i.e. if it has a uuid and Major ID but no MinorID    
                        String uuid = regionDetails[0];
                        String major = regionDetails[1];
                        region = new Region(uniqueRegion, Identifier.parse(uuid),
                                Identifier.parse(major), null);
                        
                        RegionBootstrap regionBootstrap = new RegionBootstrap(this.app, region);
                        this.app.regionBootstraps.add(regionBootstrap);
                    }
                }
                if (this.app.checkBluetoothStatus()) {
                    this.app.applyBeaconScanPeriods();
                } else {
                    // Bootstraps are appended to regionBootstraps without clearing it, so this
                    // also disables those added on earlier runs.
                    Iterator<RegionBootstrap> it = this.app.regionBootstraps.iterator();
                    while (it.hasNext()) {
                        it.next().disable();
                    }
                }
                return;
            case 2:
                this.app.updateCurrentLocation();
                return;
            case 3:
                this.app.updateCurrentLocation();
                return;
            default:
                Dbg.d("SETUP", "Start Updating PGSearch");
                try {
                    // The sleep blocks the calling thread for six seconds; an interrupt is only
                    // logged, and the rebuild still runs.
                    Thread.sleep(6000);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                this.app.dh.createPGSearchContent(this.app.profileId);
                Dbg.d("SETUP", "Finished Updating PGSearch.");
        }
    }
}
