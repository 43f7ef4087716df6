package com.pelnobex.campusm.listener;

/**
 * Told the outcome of a runtime permission request, with the permissions asked for and their
 * grant results in the same order.
 */
public abstract class OnPermissionRequestListener {

	/**
	 * grantResults[i] is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for
	 * permissions[i].
	 */
	public abstract void onRequestPermissionsResult(String[] permissions, int[] grantResults);
}
