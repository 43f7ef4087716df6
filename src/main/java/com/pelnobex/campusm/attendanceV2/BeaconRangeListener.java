/*
 * Receives each ranging result from the beacon library and records the beacons whose UUID is in
 * the filter into AttendanceV2Fragment.beaconsToSend. Each beacon is kept once per UUID, major and
 * minor, with the smallest distance seen so far.
 */
package com.pelnobex.campusm.attendanceV2;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.util.BeaconDataModel;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

final class BeaconRangeListener implements RangeNotifier {
    /**
     * The filter is fixed per instance. AttendanceV2Fragment builds a new listener when the UUID
     * list changes. An empty array records nothing.
     */
    final String[] uuidFilter;

    BeaconRangeListener(String[] uuidFilter) {
        this.uuidFilter = uuidFilter;
    }

    @Override
    public final void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        // Empty or null results leave the list untouched.
        if (collection == null || collection.size() <= 0) {
            return;
        }
        Dbg.d("AttendanceV2Fragment", "did range beacons");
        for (Beacon beacon : collection) {
            // Matching is case-insensitive. A UUID listed twice makes the same beacon pass twice,
            // but the second pass finds it already on the list.
            for (String s : uuidFilter) {
                Dbg.d("AttendanceV2Fragment", "found beacon uuid: " + beacon.getId1().toString());
                if (beacon.getId1().toString().equalsIgnoreCase(s)) {

                    Dbg.d("AttendanceV2Fragment", "found beacon in search list " + beacon.getId1().toString());

                    boolean alreadyOnList = false;
                    // Only entries with the same UUID, major and minor count as the same beacon.
                    // Same UUID with a different minor is added as a new entry.
                    for (int i = 0; i < AttendanceV2Fragment.beaconsToSend.size(); i++) {

                        if (AttendanceV2Fragment.beaconsToSend.get(i).getUuid().equalsIgnoreCase(s)) {
                            if (beacon.getId1().toString().equalsIgnoreCase(AttendanceV2Fragment.beaconsToSend.get(i).getUuid())
                                    && beacon.getId2().toString().equalsIgnoreCase(AttendanceV2Fragment.beaconsToSend.get(i).getMajorNo())
                                    && beacon.getId3().toString().equalsIgnoreCase(AttendanceV2Fragment.beaconsToSend.get(i).getMinorNo())) {
                                //"Same Beacon
                                Dbg.d("AttendanceV2Fragment", "beacon already on list");
                                alreadyOnList = true;

                                //If the current proximity is less than Beacon already on the list
                                // then update it with the current one
                                if (Double.parseDouble(AttendanceV2Fragment.beaconsToSend.get(i).getProximity()) > beacon.getDistance()) {
                                    BeaconDataModel bdmodel = new BeaconDataModel();
                                    bdmodel.setUuid(beacon.getId1().toString());
                                    bdmodel.setMajorNo(beacon.getId2().toString());
                                    bdmodel.setMinorNo(beacon.getId3().toString());
                                    bdmodel.setProximity(String.valueOf(beacon.getDistance()));
                                    // The entry is replaced in place with a new model, so its list
                                    // position is kept.
                                    AttendanceV2Fragment.beaconsToSend.set(i, bdmodel);
                                    Dbg.d("AttendanceV2Fragment", "beacon already on list, but this is better proximity");
                                }
                            }
                        }

                    }

                    // If the UUID matched but no stored entry did, a new entry is appended with
                    // this reading's distance.
                    if (!alreadyOnList) {
                        Dbg.d("AttendanceV2Fragment", "new beacon being added to list: " + beacon.getId1().toString());
                        BeaconDataModel bdmodel = new BeaconDataModel();
                        bdmodel.setUuid(beacon.getId1().toString());
                        bdmodel.setMajorNo(beacon.getId2().toString());
                        bdmodel.setMinorNo(beacon.getId3().toString());
                        bdmodel.setProximity(String.valueOf(beacon.getDistance()));
                        AttendanceV2Fragment.beaconsToSend.add(bdmodel);
                    }
                }
            }
        }
    }
}
