/*
 * Handles the result of the storage permission request for choosing an existing image. It clears
 * the stored flag, then either opens the system gallery picker or shows a denial dialog whose
 * buttons FilePermissionDialogClickListener handles. The gallery result returns to the holder with
 * request code 40, the same code UseExistingImageListener uses.
 */
package com.pelnobex.campusm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class FilePermissionResultListener extends OnPermissionRequestListener {
    final FragmentHolder holder;

    FilePermissionResultListener(FragmentHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onRequestPermissionsResult(String[] perms, int[] results)
    {
        Intent photoChooserIntent;
        // Cleared whatever the result, so UseExistingImageListener shows its denial dialog on a
        // later failed check.
        SharedPreferencesHelper.saveBoolean(holder, "_shouldCheckStorage", false);

        if (results[0] == PackageManager.PERMISSION_GRANTED) {
            // On API level 33 and above the image permission is not checked again; below that
            // level it must actually be held.
            if (Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(holder, cmApp.IMAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                photoChooserIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoChooserIntent.setType("image/*");
                holder.startActivityForResult(photoChooserIntent, 40);
            }

        } else {
            new AlertDialog.Builder(holder)
                    .setTitle(holder.getString(R.string.permission_denied))
                    .setMessage(holder.getString(R.string.permissions_file_failure))
                    .setPositiveButton(holder.getString(R.string.permissions_settings), new FilePermissionDialogClickListener(this, 1))
                    .setNegativeButton(holder.getString(R.string.generic_cancel), new FilePermissionDialogClickListener(this, 0))
                    .show();
        }
    }
}
