/*
 * Storage permission result handler that either explains a denial with a settings or cancel
 * dialog, or downloads the url through DownloadFileTask. From Android 13 (TIRAMISU) the grant
 * result is ignored and the download always starts. Below that, a denied first result shows the
 * dialog, whose buttons are StorageSettingsDialogListener instances, and a download needs
 * WRITE_EXTERNAL_STORAGE to be held.
 */
package com.pelnobex.campusm.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.CookieManager;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.object.DownloadFileTask;

/**
 * Handles the storage permission result and downloads the file when allowed
 */
final class StoragePermissionListener extends OnPermissionRequestListener {
    final Activity activity;
    final String url;

    StoragePermissionListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        final Activity activity = this.activity;
        final String url = this.url;

        // Cleared before the result is examined, so it is reset on grant and denial alike.
        SharedPreferencesHelper.saveBoolean(activity, "_shouldCheckStorage", false);

        // Below Android 13 an empty result array skips the dialog and falls through to the live
        // permission check.
        if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.permission_denied))
                    .setMessage(activity.getString(R.string.permissions_file_failure))
                    .setPositiveButton(activity.getString(R.string.permissions_settings), new StorageSettingsDialogListener(this, 1))
                    .setNegativeButton(activity.getString(R.string.generic_cancel), new StorageSettingsDialogListener(this, 0))
                    .show();
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            CookieManager cookieManager = CookieManager.getInstance();

            // Cookies the WebView cookie store holds for this url are passed to the download task.
            String cookies = cookieManager.getCookie(url);

            // An empty cookie string becomes null, so the task gets one form for "no cookies".
            if ((cookies != null) && (cookies.equals(""))) {
                cookies = null;
            }

            // The task is built with the activity and started with the url.
            DownloadFileTask dlt = new DownloadFileTask(activity);
            dlt.setCookies(cookies);
            dlt.execute(url);
        }
    }
}
