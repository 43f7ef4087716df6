package com.pelnobex.campusm.listener;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * Told of the beacons seen in each ranging pass.
 */
public abstract class OnBeaconInRangeListener {

	/**
	 * region is the region being ranged when these beacons were reported.
	 */
	public abstract void onBeaconInRange(Collection<Beacon> beacons, Region region);
}
