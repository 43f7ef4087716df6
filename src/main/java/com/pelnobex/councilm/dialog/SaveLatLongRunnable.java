/*
 * Saves a found address's latitude and longitude to the postcode dialog's preferences under _LAT
 * and _LON.
 */
package com.pelnobex.councilm.dialog;

import android.content.SharedPreferences;

import com.pelnobex.councilm.object.LocationHelper;

/**
 * Runnable to store the latitude and longitude for a found address
 */

final class SaveLatLongRunnable implements Runnable {
	
	final PostcodeDialog.PerformLookup lookup;
	final LocationHelper.LatLong latLong;
	
	SaveLatLongRunnable(PostcodeDialog.PerformLookup lookup, LocationHelper.LatLong ll) {
		
		this.lookup = lookup;
		this.latLong = ll;
	}

	@Override
	public final void run() {
		
		SharedPreferences.Editor editor = lookup.dialog.preferences.edit();
		
		// Doubles are narrowed to float, keeping about seven significant digits, so 52.99812345 is
		// stored as about 52.998123.
		editor.putFloat("_LAT", (float) latLong.lat);
		editor.putFloat("_LON", (float) latLong.lon);
		
		editor.apply();
	}
}
