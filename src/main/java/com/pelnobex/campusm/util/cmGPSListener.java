package com.pelnobex.campusm.util;

import android.location.Location;

/**
 * Told of every location fix while registered with LocationHelper.addcmGPSListener.
 */
public interface cmGPSListener {

	/**
	 * Gets every fix, not only those isBetterLocation accepts.
	 */
	void onLocationChange(Location location);
}
