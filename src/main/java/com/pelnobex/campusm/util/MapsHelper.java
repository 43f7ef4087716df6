package com.pelnobex.campusm.util;

import android.location.Location;

import com.pelnobex.campusm.cmApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Map list helpers.
 */
public class MapsHelper {

	/**
	 * Orders the maps (rows of DataHelper.getMaps) by the distance from the current location to
	 * the centre of each map's corners, nearest first. Without a location fix, or for maps with no
	 * corners, the order is left as it is.
	 */
	public static ArrayList<Object> sortMapsByLocation(ArrayList<Object> maps, cmApp app) {
		// Read once, so every comparison in the sort uses the same fix even if the current
		// location changes meanwhile.
		final Location here = cmApp.currentLocation;
		if (here == null) {
			// The caller's own list, not a copy.
			return maps;
		}
		// Sorted as a copy so the caller's list keeps its order.
		ArrayList<Object> sorted = new ArrayList<Object>(maps);
		Collections.sort(sorted, (a, b) -> Float.compare(distanceTo(here, (HashMap) a), distanceTo(here, (HashMap) b)));
		return sorted;
	}

	private static float distanceTo(Location here, HashMap map) {
		try {
			// Centre as the mean of the corners: tlLat 53.0 and brLat 52.0 give 52.5.
			double lat = (Double.parseDouble((String) map.get("tlLat")) + Double.parseDouble((String) map.get("brLat"))) / 2;
			double lon = (Double.parseDouble((String) map.get("tlLong")) + Double.parseDouble((String) map.get("brLong"))) / 2;
			float[] result = new float[1];
			Location.distanceBetween(here.getLatitude(), here.getLongitude(), lat, lon, result);
			return result[0];
		} catch (Exception e) {
			// Missing or unreadable corners sort last; the sort is stable, so such maps keep their
			// order among themselves.
			return Float.MAX_VALUE;
		}
	}
}
