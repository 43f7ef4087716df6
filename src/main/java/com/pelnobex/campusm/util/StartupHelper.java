package com.pelnobex.campusm.util;

/**
 * Keys the startup writes into the "cmPrefs" preferences.
 */
public class StartupHelper {

	/** Set when the server asks for the user to be logged out. */
	public static final String FORCE_LOGOUT = "forceLogout";
}
