/*
 * Collects beacons seen during ranging into the FragmentHolder's foundBeacons list without
 * duplicates. Each reported beacon is compared with equals against every stored one and added only
 * if none matches.
 */
package com.pelnobex.campusm.activity;

import com.pelnobex.campusm.listener.OnBeaconInRangeListener;

import java.util.Collection;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

final class FragmentBeaconListener extends OnBeaconInRangeListener {
	final FragmentHolder holder;

	FragmentBeaconListener(FragmentHolder parent){
		this.holder = parent;
	}

	@Override
	public final void onBeaconInRange(final Collection beacons, Region region) {
		FragmentHolder frag = this.holder;
		Iterator iterator = beacons.iterator();
		while (iterator.hasNext()) {
			Beacon beac = (Beacon)iterator.next();
			boolean ok = true;
			Iterator iterator1 = frag.foundBeacons.iterator();
			// Linear scan: the loop ends at the first equal beacon, or when the list runs out,
			// which leaves ok true.
			do {
				if(!iterator1.hasNext()) {
					break;
				}
				if (((Beacon)iterator1.next()).equals(beac)) {
					ok = false;
					break;
				}
			} while(true);
			// Two reports of the same beacon with different RSSI still count as one if equals
			// matches them, and the first stored instance is kept.
			if(ok) {
				frag.foundBeacons.add(beac);
			}
		}
	}
}
