package com.pelnobex.campusm.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.GetLocalInformation;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

/**
 * Runtime permission checks. When a permission is missing and the preference flag named by the
 * caller still says to ask (it is true until the result listener clears it), the hosting activity
 * asks the user, showing the rationale first when the platform wants one, and reports the result
 * to the listener.
 */
public class PermissionsHelper {

	/**
	 * @return true when the permission is already held.
	 */
	public static boolean checkPermissions(Activity activity, String permission, String prefKey, String rationale, OnPermissionRequestListener listener) {
		return checkMultiplePermissions(activity, new String[]{permission}, prefKey, rationale, listener);
	}

	/**
	 * @return true when every permission is already held.
	 */
	public static boolean checkMultiplePermissions(Activity activity, String[] permissions, String prefKey, String rationale, OnPermissionRequestListener listener) {
		boolean granted = true;
		// Held permissions are not removed; the request below names the whole array.
		for (String permission : permissions) {
			if (!checkPermissionsNoPrompt(activity, permission)) {
				granted = false;
			}
		}
		if (granted) {
			return true;
		}
		// With the flag false nothing is asked and the listener gets nothing from here.
		if (SharedPreferencesHelper.getBoolean(activity, prefKey)) {
			// Other activities get no prompt.
			if (activity instanceof FragmentHolder) {
				((FragmentHolder) activity).requestPermissions(permissions, rationale, listener);
			} else if (activity instanceof GetLocalInformation) {
				((GetLocalInformation) activity).requestPermissions(permissions, rationale, listener);
			}
		}
		// Also false while a request is open; its result comes only through the listener.
		return false;
	}

	public static boolean checkPermissionsNoPrompt(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
