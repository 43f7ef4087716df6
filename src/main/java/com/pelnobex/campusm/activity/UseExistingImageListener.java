/*
 * Runs when the user picks the existing-image option in the image picker. If the image permission
 * is held, it opens the system gallery filtered to images; otherwise it may show a denial dialog
 * whose buttons ImagePermissionDialogClickListener handles. The permission helper gets the same
 * storage flag key that FilePermissionResultListener clears.
 */
package com.pelnobex.campusm.activity;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.ImagePicker;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class UseExistingImageListener extends ImagePicker.OnImagePickerUseExistingListener {
    final FragmentHolder holder;
    final OnPermissionRequestListener listener;

    UseExistingImageListener(FragmentHolder holder, OnPermissionRequestListener listener)
    {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onOnImagePickerReturn()
    {
        Intent i;
        if (PermissionsHelper.checkPermissions(holder, cmApp.IMAGE_PERMISSION, "_shouldCheckStorage", holder.getString(R.string.file_default_permission_rationale), listener)) {
            i = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            // Request code 40 is also used by FilePermissionResultListener, so the holder receives
            // both picks under the same code.
            holder.startActivityForResult(i, 40);

        } else if (!SharedPreferencesHelper.getBoolean(holder, "_shouldCheckStorage")) {
            // Shown only while the stored flag is false, as it is after
            // FilePermissionResultListener has handled a result.
            new AlertDialog.Builder(holder)
                    .setTitle(holder.getString(R.string.permission_denied))
                    .setMessage(holder.getString(R.string.permissions_file_failure))
                    .setPositiveButton(holder.getString(R.string.permissions_settings), new ImagePermissionDialogClickListener(this, 1))
                    .setNegativeButton(holder.getString(R.string.generic_cancel), new ImagePermissionDialogClickListener(this, 0))
                    .show();
        }
    }
}
