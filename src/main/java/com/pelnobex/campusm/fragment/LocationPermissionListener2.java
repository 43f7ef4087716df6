/*
 * Answers a WebView geolocation prompt once a runtime location permission request finishes. It
 * first clears "_shouldCheckLocation", so that on later prompts BrowserChromeClient shows its
 * settings dialog when checkPermissions returns false. On a granted result it answers the origin
 * from a fresh ACCESS_FINE_LOCATION check and does not retain the choice. On a denial it shows a
 * dialog whose buttons go to SettingsDialogClickListener.
 */
package com.pelnobex.campusm.fragment;

import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class LocationPermissionListener2 extends OnPermissionRequestListener {
    final BrowserChromeClient chromeClient;
    final GeolocationPermissions.Callback callback;
    final String origin;

    LocationPermissionListener2(BrowserChromeClient chromeClient, GeolocationPermissions.Callback callback, String origin) {
        this.chromeClient = chromeClient;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onRequestPermissionsResult(String[] str, int[] iArr) {
        BrowserChromeClient browserChromeClient = this.chromeClient;
        SharedPreferencesHelper.saveBoolean(browserChromeClient.browser.getActivity(), "_shouldCheckLocation", false);
        // Only the first result is read, so this assumes a single requested permission.
        if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
            // The grant is rechecked directly, and the origin is denied if fine location is still
            // not held.
            int iCheckSelfPermission = ContextCompat.checkSelfPermission(browserChromeClient.browser.getActivity(), "android.permission.ACCESS_FINE_LOCATION");
            String str2 = this.origin;
            GeolocationPermissions.Callback callback = this.callback;
            if (iCheckSelfPermission != PackageManager.PERMISSION_GRANTED) {
                callback.invoke(str2, false, false);
                return;
            } else {
                callback.invoke(str2, true, false);
                return;
            }
        }
        // On a denial, the geolocation callback is not invoked here; settings passes action 1 and
        // cancel passes 0.
        new AlertDialog.Builder(browserChromeClient.browser.getActivity()).setTitle(browserChromeClient.browser.getString(R.string.permission_denied)).setMessage(browserChromeClient.browser.getString(R.string.permissions_location_failure)).setPositiveButton(browserChromeClient.browser.getString(R.string.permissions_settings), new SettingsDialogClickListener(this, 1)).setNegativeButton(browserChromeClient.browser.getString(R.string.generic_cancel), new SettingsDialogClickListener(this, 0)).show();
    }
}
