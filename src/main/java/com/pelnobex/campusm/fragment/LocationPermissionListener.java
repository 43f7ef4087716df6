/*
 * Handles the result of a location permission request made for a web page, and answers that page's
 * pending geolocation callback for its origin. It first stores false under _shouldCheckLocation.
 * Access is granted only when fine location is actually held. Otherwise, if the request was
 * denied, it shows a dialog whose buttons go to DialogButtonClickListener.
 */
package com.pelnobex.campusm.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class LocationPermissionListener extends OnPermissionRequestListener {

    final WebAppChromeClient alertHost;
    final GeolocationPermissions.Callback callback;
    final String origin;

    LocationPermissionListener(
            WebAppChromeClient alertHost,
            GeolocationPermissions.Callback callback,
            String origin) {

        this.alertHost = alertHost;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

        WebAppChromeClient alertHost = this.alertHost;
        
        SharedPreferencesHelper.saveBoolean(alertHost.app.getActivity(), "_shouldCheckLocation", false);

        // Only grantResults[0] is read, so a request for several permissions is decided by the
        // first one.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            GeolocationPermissions.Callback callback = this.callback;
            String origin = this.origin;

            // Fine location is checked again after a grant, so holding only coarse location still
            // refuses the page. The final false tells WebView not to remember the answer.
            if (ContextCompat.checkSelfPermission(alertHost.app.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                callback.invoke(origin, true, false);
            }
            else {

                callback.invoke(origin, false, false);
            }
        }
        else {

            // On denial this method never invokes the callback. The positive button passes opcode
            // 1 and the negative button passes opcode 0 to DialogButtonClickListener.
            new AlertDialog.Builder(alertHost.app.getActivity())
                    .setTitle(alertHost.app.getString(R.string.permission_denied))
                    .setMessage(alertHost.app.getString(R.string.permissions_location_failure))
                    .setPositiveButton(alertHost.app.getString(R.string.permissions_settings), new DialogButtonClickListener(this, 1))
                    .setNegativeButton(alertHost.app.getString(R.string.generic_cancel), new DialogButtonClickListener(this, 0))
                    .show();
        }
    }
}
