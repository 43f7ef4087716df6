/*
 * For one detected beacon, builds a priority-2 register entry for each location linked to it in
 * local data. It then posts the list to the fragment's handler as a BeaconBackgroundTask with
 * action 3, followed by an ActionRunnable with action 2.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.councilm.object.LocationBeacon;

import java.util.ArrayList;

import org.altbeacon.beacon.Beacon;

final class BeaconLocationLoader implements Runnable {
    final BeaconRegisterFragment fragment;
    final Beacon beacon;

    BeaconLocationLoader(BeaconRegisterFragment fragment, Beacon beacon) {
        super();
        this.fragment = fragment;
        this.beacon = beacon;
    }

    @Override
    public final void run() {
        BeaconRegisterFragment.BeaconInfo info = this.fragment.new BeaconInfo(this.beacon);
        // An invalid beacon returns before anything is posted, so neither follow-up task runs.
        if (!info.isValidBeacon()) {
            return;
        }
        ArrayList beacons = this.fragment.app.dh.getBeacons(this.fragment.app.profileId, info.getUuid(), info.getMajor(), info.getMinor());
        ArrayList items = new ArrayList();
        // The loop variable shadows the field. this.beacon stays the detected beacon, and beacon
        // here is the stored LocationBeacon.
        for (LocationBeacon beacon : (ArrayList<LocationBeacon>) beacons) {
            RegisterEntry item = new RegisterEntry("", "", "", beacon.getLocationName(), "", 2, this.beacon, null);
            // The location reference kept as the note is what the click listener later sends as
            // _locCode.
            item.setNote(beacon.getLocRef());
            items.add(item);
        }

        // Both tasks go to the same handler in this order, so the items are delivered before
        // action 2 runs, even when the list is empty.
        this.fragment.handler.post(new BeaconBackgroundTask(3, this, items));
        this.fragment.handler.post(new ActionRunnable(this, 2));
    }
}
