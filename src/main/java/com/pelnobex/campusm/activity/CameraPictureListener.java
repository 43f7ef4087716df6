/*
 * Runs when the user picks the take-picture option in the image picker. If the camera and image
 * permissions are held, it starts the camera; otherwise it may show a denial dialog whose buttons
 * CameraSettingsDialogClickListener handles. The permission helper gets the result listener and
 * the same preference key that CameraPermissionResultListener clears, so both classes share that
 * flag.
 */
package com.pelnobex.campusm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.ImagePicker;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.util.ImagePickerUtil;

final class CameraPictureListener extends ImagePicker.OnImagePickerTakePictureListener {
    final FragmentHolder holder;
    final OnPermissionRequestListener listener;
    final Bundle bundle;
    String[] permissions = {"android.permission.CAMERA", cmApp.IMAGE_PERMISSION};

    CameraPictureListener(FragmentHolder holder, OnPermissionRequestListener listener, Bundle bundle)
    {
        this.holder = holder;
        this.listener = listener;
        this.bundle = bundle;
    }

    @Override
    public final void onOnImagePickerReturn()
    {
        if (PermissionsHelper.checkMultiplePermissions(holder, permissions, "_shouldCheckCameraAndStorage", holder.getString(R.string.camera_and_storage_default_permission_rationale), listener)) {
            ImagePickerUtil.INSTANCE.startCameraIntent(holder, bundle);

        } else if (!SharedPreferencesHelper.getBoolean(holder, "_shouldCheckCameraAndStorage")) {
            // Reached only when the check fails and the stored flag is false, as it is after
            // CameraPermissionResultListener has handled a result. Kind 1 opens settings and kind
            // 0 cancels.
            new AlertDialog.Builder(holder)
                    .setTitle(holder.getString(R.string.permission_denied))
                    .setMessage(holder.getString(R.string.permission_camera__failure))
                    .setPositiveButton(holder.getString(R.string.permissions_settings), new CameraSettingsDialogClickListener(this, 1))
                    .setNegativeButton(holder.getString(R.string.generic_cancel), new CameraSettingsDialogClickListener(this, 0))
                    .show();
        }
    }
}
