package com.pelnobex.campusm.fragment.map;

/**
 * Told the outcome of the location permission request made by LocationHelper.startGPS.
 */
public abstract class OnLocationPermissionGrantedListener
{
	public abstract void onPermissionDenied();

	public abstract void onRequestGranted();
}
