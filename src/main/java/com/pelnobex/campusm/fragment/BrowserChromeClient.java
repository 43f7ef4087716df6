/*
 * Handles the Browser fragment's WebView callbacks for geolocation prompts, JavaScript alerts and
 * file choosers. A location prompt is granted at once when ACCESS_FINE_LOCATION is already held;
 * otherwise PermissionsHelper is asked, and a LocationPermissionListener2 answers it later. The
 * file chooser keeps the WebView's callback and a result listener on the Browser.
 * FileChooserResultListener then delivers the picked files when an activity result with request
 * code 1020 arrives.
 */
package com.pelnobex.campusm.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;

final class BrowserChromeClient extends WebChromeClient {
    final Browser browser;

    BrowserChromeClient(Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
        Fragment fragment = this.browser;
        // Geolocation is allowed without retaining the decision.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(str, true, false);
            return;
        }
        LocationPermissionListener2 locationPermissionListener2 = new LocationPermissionListener2(this, callback, str);
        // When checkPermissions returns false, the origin gets no answer here; the answer is left
        // to the listener or to the dialog below.
        if (PermissionsHelper.checkPermissions(fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION", "_shouldCheckLocation", fragment.getString(R.string.location_webview_permission_rationale), locationPermissionListener2)) {
            callback.invoke(str, true, false);
        } else if (!SharedPreferencesHelper.getBoolean(fragment.getActivity(), "_shouldCheckLocation")) {
            new AlertDialog.Builder(fragment.getActivity()).setTitle(fragment.getString(R.string.permission_denied)).setMessage(fragment.getString(R.string.permissions_location_failure)).setPositiveButton(fragment.getString(R.string.permissions_settings), new LocationSettingsClickListener(this, 1)).setNegativeButton(fragment.getString(R.string.generic_cancel), new LocationSettingsClickListener(this, 0)).show();
        }
    }

    @Override
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        try {
            // substring(11) drops the 11-character prefix, so "TITLEBACK::Library" sets the
            // activity title to "Library" and shows no dialog.
            if (str2.startsWith("TITLEBACK::")) {
                this.browser.getActivity().setTitle(str2.substring(11));
            } else {
                new android.app.AlertDialog.Builder(webView.getContext()).setMessage(str2).setCancelable(true).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is confirmed even after an exception, so the page's alert call returns.
        jsResult.confirm();
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        Browser browser = this.browser;
        // An earlier unanswered callback is given null before the new one replaces it.
        if (browser.fileChooserCallback != null) {
            browser.fileChooserCallback.onReceiveValue(null);
            browser.fileChooserCallback = null;
        }
        browser.fileChooserCallback = valueCallback;
        Intent intent = fileChooserParams.createIntent();
        try {
            // The old listener is removed before a new one is added, so this path leaves one
            // chooser listener registered on the holder activity.
            if (browser.activityResultListener != null) {
                ((FragmentHolder) browser.getActivity()).removeOnActivityResultListener(browser.activityResultListener);
                browser.activityResultListener = null;
            }
            browser.activityResultListener = new FileChooserResultListener(this);
            ((FragmentHolder) browser.getActivity()).addOnActivityResultListener(browser.activityResultListener);
            browser.getActivity().startActivityForResult(intent, 1020);
            return true;
        } catch (ActivityNotFoundException e) {
            browser.fileChooserCallback = null;
            Toast.makeText(browser.getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
