package com.pelnobex.councilm.object;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.pelnobex.campusm.Dbg;

import java.util.List;
import java.util.Locale;

/**
 * Geocoding for the council dialogs: a postcode or address to coordinates and back, null where the
 * device has no geocoder. Both calls block, so they run off the main thread.
 */
public class LocationHelper {

	/**
	 * Plain holder with public, mutable fields.
	 */
	public static class LatLong {
		public double lat;
		public double lon;

		public LatLong(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}
	}

	/** The coordinates of the first match for the address, or null when there is none. */
	public static LatLong getLatLongFromAddress(String address, Activity activity) {
		// Without a geocoder on the device, null at once without a lookup.
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			// Locale.UK and at most one result. Network failures and a null address throw, and are
			// logged and give null.
			List<Address> found = new Geocoder(activity, Locale.UK).getFromLocationName(address, 1);
			if (found != null && found.size() > 0) {
				return new LatLong(found.get(0).getLatitude(), found.get(0).getLongitude());
			}
		} catch (Exception e) {
			Dbg.e("LocationHelper", "No location for " + address, e);
		}
		return null;
	}

	/** The postcode of the first address at the point, or null when there is none. */
	public static String getPostcodeFromLocation(double latitude, double longitude, Activity activity) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			// Latitude outside -90..90 or longitude outside -180..180 throws
			// IllegalArgumentException, which is caught and gives null.
			List<Address> found = new Geocoder(activity, Locale.UK).getFromLocation(latitude, longitude, 1);
			if (found != null && found.size() > 0) {
				// May be null even when an address is found, if it has no postal code.
				return found.get(0).getPostalCode();
			}
		} catch (Exception e) {
			Dbg.e("LocationHelper", "No postcode for " + latitude + "," + longitude, e);
		}
		return null;
	}
}
