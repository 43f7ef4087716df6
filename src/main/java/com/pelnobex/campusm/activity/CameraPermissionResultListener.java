/*
 * Handles the outcome of the camera-and-image permission request. When both are granted it opens
 * the camera with the stored bundle; otherwise it shows a denial dialog offering app settings or
 * cancel. It first clears a stored flag, which CameraPictureListener reads to decide whether to
 * show its own denial dialog.
 */
package com.pelnobex.campusm.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.util.ImagePickerUtil;

final class CameraPermissionResultListener extends OnPermissionRequestListener {

    final FragmentHolder holder;
    final Bundle bundle;

    CameraPermissionResultListener(FragmentHolder holder, Bundle bundle)
    {
        this.holder = holder;
        this.bundle = bundle;
    }

    @Override
    public final void onRequestPermissionsResult(String[] perms, int[] results)
    {
        // Cleared on every result, granted or not, so a later failed check in
        // CameraPictureListener shows its denial dialog.
        SharedPreferencesHelper.saveBoolean(holder, "_shouldCheckCameraAndStorage", false);

        // Expects results to hold two entries in request order. Both must be granted, or the
        // denial dialog below is shown.
        if (results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(holder, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(holder, cmApp.IMAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                ImagePickerUtil.INSTANCE.startCameraIntent(holder, bundle);
            }

        } else {
            new AlertDialog.Builder(holder)
                    .setTitle(holder.getString(R.string.permission_denied))
                    .setMessage(holder.getString(R.string.permission_camera__failure))
                    .setPositiveButton(holder.getString(R.string.permissions_settings), new GenericDialogClickListener(this, 1))
                    .setNegativeButton(holder.getString(R.string.generic_cancel), new GenericDialogClickListener(this, 0))
                    .show();
        }
    }
}
