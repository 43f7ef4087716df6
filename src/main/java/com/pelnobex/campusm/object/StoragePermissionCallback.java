/*
 * Handles the answer to a storage permission request made before a file download. On refusal it
 * offers to open the app settings. Otherwise it creates the cache directory if absent and starts a
 * DownloadFileTask for the stored URL. On API 33 and later the answer is ignored, and the download
 * always goes ahead.
 */
package com.pelnobex.campusm.object;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.util.Utils;

import java.io.File;

/**
 * A callback for the results of a permissions request
 */
final class StoragePermissionCallback extends OnPermissionRequestListener {
    /**
     * @param caller the broker that requested the permission
     * @param file the url of the file to download
     */
    StoragePermissionCallback(ActionBroker caller, String file) {
        broker = caller;
        url = file;
    }

    final ActionBroker broker;
    final String url;

    @Override
    public final void onRequestPermissionsResult(String[] p, int[] r) {
        // Cleared whether or not permission was granted.
        SharedPreferencesHelper.saveBoolean(broker.activity,"_shouldCheckStorage",false);
        // Only the first result is read, so the result array must hold at least one entry.
        if((Build.VERSION.SDK_INT < 33)&&(r[0] != PackageManager.PERMISSION_GRANTED)) {
            // The settings button uses action 1, which opens the app settings, and Cancel uses
            // action 0, which only dismisses the dialog.
            new AlertDialog.Builder(broker.activity)
                    .setTitle(broker.activity.getString(R.string.permission_denied))
                    .setMessage(broker.activity.getString(R.string.permissions_file_failure))
                    .setPositiveButton(broker.activity.getString(R.string.permissions_settings),
                            new SettingsClickListener(this, 1)
                    )
                    .setNegativeButton(broker.activity.getString(R.string.generic_cancel),
                            new SettingsClickListener(this, 0)
                    ).show();
        }else if ((Build.VERSION.SDK_INT >= 33) || (ContextCompat.checkSelfPermission(
                broker.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        )
        {
            File fileCacheDir = Utils.GetFileCacheDir(broker.activity, "cmCacheFileDir");
            if (!fileCacheDir.exists()) {
                // if not create it
                fileCacheDir.mkdirs();
            }
            // DownloadFileTask is an inner class of ActionBroker, so it is created through this
            // broker instance and receives the URL as its execute argument.
            broker.new DownloadFileTask().execute(url);
        }
    }
}
