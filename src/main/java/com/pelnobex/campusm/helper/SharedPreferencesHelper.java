/*
 * Each call opens the same private preferences file by name and reads or writes one key. Writes
 * use apply, so they are saved in the background and the call returns at once.
 */
package com.pelnobex.campusm.helper;

import android.content.Context;

/**
 * Single values in the app's "cmPrefs" preferences. A flag that was never saved reads as true.
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "cmPrefs";

	public static boolean getBoolean(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public static String getString(Context context, String key) {
		// A missing string reads as null, unlike a flag, which reads as true.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
