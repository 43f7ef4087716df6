package com.pelnobex.campusm.util;

import com.pelnobex.campusm.cmApp;

/**
 * Per-module settings the server sends for a profile (for example attendance/history_visible).
 */
public class ModuleSettingHelper {

	/**
	 * @return the stored value, or null when the profile has no such setting.
	 */
	public static String getModuleSetting(cmApp app, String profileId, String module, String key) {
		// Each call reads afresh; nothing is cached here.
		return app.dh.getModuleSetting(profileId, module, key);
	}
}
