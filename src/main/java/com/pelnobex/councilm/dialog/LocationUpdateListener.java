package com.pelnobex.councilm.dialog;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Timer;

/**
 * Listener for location updates
 */

final class LocationUpdateListener implements LocationListener {
	
	/**
	 * The dialog that receives the coordinates and the lookup result.
	 */
	final AutomaticPostCodeDialog dialog;
	/**
	 * The dismissal timer, cancelled on the first location update.
	 */
	final Timer timer;
	
	LocationUpdateListener(AutomaticPostCodeDialog dialog, Timer timer) {
		
		this.dialog = dialog;
		this.timer = timer;
	}
	
	/**
	 * Gets called when a location is acquired, retrieves the approximate postcode from the location
	 * @param location - the retrieved location
	 */

	@Override
	public final void onLocationChanged(Location location) {
		
		// Cancel the timer so the dialog isn't dismissed
		
		timer.cancel();
		
		// Only the first update while waiting is used; later updates are ignored because the flag
		// is cleared below.
		if (dialog.waitingForLocation) {
			
			if (location != null) {
				
				dialog.latitude = location.getLatitude();
				dialog.longitude = location.getLongitude();
				
				// Start an asynchronous task to retrieve the postcode
				
				new PostcodeLookupTask(dialog).execute();
			}
			
			// Cleared even when the location is null, so a null fix ends the wait without a
			// lookup.
			dialog.waitingForLocation = false;
		}
	}

	/**
	 * Empty overrides (required, but not used)
	 */

	@Override
	public final void onProviderDisabled(String s) {}

	@Override
	public final void onProviderEnabled(String s) {}

	@Override
	public final void onStatusChanged(String s, int i, Bundle bundle) {}
}
