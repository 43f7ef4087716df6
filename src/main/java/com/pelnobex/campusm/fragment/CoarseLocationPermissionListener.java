/*
 * Handles a location permission result whose host is a HomeWebPermissionListener. When the first
 * result is granted, it clears the "_shouldCheckCoarseAndBackground" preference for the HomeWeb
 * activity. A denial leaves the flag as it was.
 */
package com.pelnobex.campusm.fragment;

import android.content.pm.PackageManager;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class CoarseLocationPermissionListener extends OnPermissionRequestListener {
    final Object host;

    public CoarseLocationPermissionListener(Object obj) {
        this.host = obj;
    }

    @Override
    public final void onRequestPermissionsResult(String[] str, int[] iArr) {
        if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
            // The host must be a HomeWebPermissionListener or the cast throws.
            SharedPreferencesHelper.saveBoolean(((HomeWebPermissionListener) this.host).homeWeb.getActivity(), "_shouldCheckCoarseAndBackground", false);
        }
    }
}
