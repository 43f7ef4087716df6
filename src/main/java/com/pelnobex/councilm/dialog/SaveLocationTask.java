package com.pelnobex.councilm.dialog;

import android.content.SharedPreferences;

import com.pelnobex.councilm.object.LocationHelper;

/**
 * Task to save the current location into shared preferences.
 */
final class SaveLocationTask implements Runnable
{
	/**
	 * The LatLong instance to save.
	 */
	final LocationHelper.LatLong location;

	/**
	 * The object to which this object is a sub-object.
	 */
	final SchoolLoadTask owner;

	/**
	 * Initializes a new instance of the Task.
	 *
	 * @param owner The object to which this object is a sub-object.
	 * @param location The LatLong instance to save.
	 */
	SaveLocationTask(final SchoolLoadTask owner, final LocationHelper.LatLong location)
	{
		this.owner = owner;
		this.location = location;
	}

	@Override
	public final void run()
	{
		// This runs through the dialog's handler from the background load, so the preferences are
		// written off the worker thread.
		final SharedPreferences.Editor editor = this.owner.dialog.preferences.edit();
		// Stored as floats, so the coordinates lose precision beyond about seven significant
		// digits.
		editor.putFloat("_LAT", (float)this.location.lat);
		editor.putFloat("_LON", (float)this.location.lon);
		editor.apply();
	}
}
