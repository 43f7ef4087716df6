package com.pelnobex.campusm.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.LocationServices;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.map.OnLocationPermissionGrantedListener;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;

/**
 * Starts and stops location updates. Every fix goes to locationListener, which keeps the best one
 * in cmApp.currentLocation and hands each fix to the registered cmGPSListeners.
 */
public class LocationHelper {

	/**
	 * 120000 ms, compared with differences of Location.getTime(), which are in milliseconds.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * stopGPS removes updates for this instance only, so framework updates must be requested with
	 * it to be stoppable.
	 */
	public static LocationListener locationListener = new LocationUpdateListener();

	/** Receives the fused provider's fixes when the Google API client is connected. */
	public static com.google.android.gms.location.LocationListener gpsLocationListener = new FusedLocationForwarder();

	/**
	 * Listeners stay registered until removecmGPSListener is called, so pair each add with a
	 * remove.
	 */
	public static void addcmGPSListener(cmGPSListener listener) {
		cmApp.gpsListenerArray.add(listener);
	}

	public static void removecmGPSListener(cmGPSListener listener) {
		cmApp.gpsListenerArray.remove(listener);
	}

	public static boolean isProviderEnabled(Activity activity, String provider) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null && locationManager.isProviderEnabled(provider);
	}

	/**
	 * Starts updates from the network provider and from the fused provider (or, without it, GPS)
	 * once fine location (and, when background is set, background location) is held, asking for
	 * it if needed. The listener is told when the permission is granted, or denied without asking.
	 */
	public static void startGPS(Activity activity, OnLocationPermissionGrantedListener listener, boolean background) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		cmApp app = (cmApp) activity.getApplication();
		// The provider states are read now, when permission is asked, not when the user answers.
		LocationPermissionListener permissionListener = new LocationPermissionListener(activity,
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER), locationManager,
				app.googleApiClientConnected, app, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER), listener);
		// With background set, both permissions are asked in one request.
		String[] permissions = background
				? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}
				: new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
		// Separate keys keep the choice for fine only apart from the choice for fine with
		// background.
		String prefKey = background ? "_shouldCheckFineAndBackground" : "_shouldCheckLocation";
		// When everything is already held, the grant path runs at once with every result granted,
		// as if a request had returned.
		if (PermissionsHelper.checkMultiplePermissions(activity, permissions, prefKey,
				activity.getString(R.string.location_default_permission_rationale), permissionListener)) {
			permissionListener.onRequestPermissionsResult(permissions, granted(permissions.length));
		} else if (listener != null && !SharedPreferencesHelper.getBoolean(activity, prefKey)) {
			listener.onPermissionDenied();
		}
	}

	/**
	 * Starts updates from the most accurate enabled provider once fine location is held.
	 */
	public static void startBestGPS(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Only enabled providers count; null when none is enabled, and then nothing starts and no
		// permission is asked.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			return;
		}
		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
		ProviderLocationPermissionListener permissionListener = new ProviderLocationPermissionListener(activity, locationManager, provider);
		if (PermissionsHelper.checkPermissions(activity, permissions[0], "_shouldCheckLocation",
				activity.getString(R.string.location_default_permission_rationale), permissionListener)) {
			permissionListener.onRequestPermissionsResult(permissions, granted(1));
		}
	}

	public static void stopGPS(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		cmApp app = (cmApp) context.getApplicationContext();
		// Fused updates can only be removed while the client is connected; otherwise only the
		// framework listener is removed.
		if (app.googleApiClientConnected) {
			LocationServices.FusedLocationApi.removeLocationUpdates(app.getGoogleApiClient(), gpsLocationListener);
		}
	}

	/**
	 * Whether a new fix is better than the current one: a much newer fix wins, a much older one
	 * loses; otherwise the more accurate wins, or a newer one that is not much less accurate, or a
	 * newer one that is less accurate but from the same provider.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		// Milliseconds. Example: a fix 3 minutes newer gives 180000 > 120000, so it wins whatever
		// its accuracy.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}
		// Accuracy is in metres and the cast truncates: 10.4 against 10.0 gives 0, so it counts as
		// neither less nor more accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// More than 200 m worse. Example: 250 against 30 gives 220, so the newer fix loses even
		// from the same provider.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		// Two fixes with no provider count as the same provider.
		boolean isFromSameProvider = location.getProvider() == null
				? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else {
			return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
		}
	}

	/**
	 * One PERMISSION_GRANTED per permission, so the results line up with the permissions array.
	 */
	private static int[] granted(int count) {
		int[] results = new int[count];
		for (int i = 0; i < count; i++) {
			results[i] = PackageManager.PERMISSION_GRANTED;
		}
		return results;
	}
}
