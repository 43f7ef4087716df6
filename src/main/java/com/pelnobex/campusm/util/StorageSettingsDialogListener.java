/*
 * Button handler for the storage-denied dialog that maps each button to a variant and reads the
 * activity from the owning StoragePermissionListener.
 */
package com.pelnobex.campusm.util;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Button listener that handles button presses on the storage settings dialog
 * 0 = dismiss
 * 1 = begin the app setting navigation intent
 */
final class StorageSettingsDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    /**
     * Its activity must be a FragmentHolder for the settings branch, because that branch casts it.
     */
    final StoragePermissionListener storagePermission;

    public StorageSettingsDialogListener(StoragePermissionListener storagePermission, int variant) {
        this.variant = variant;
        this.storagePermission = storagePermission;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (variant) {
            case 0:
                dialog.dismiss();
                break;
            // Any variant other than 0, including 1 from the positive button, opens app settings
            // before dismissing.
            default:
                ((FragmentHolder) storagePermission.activity).launchAppSettingsIntent();
                dialog.dismiss();
                break;
        }
    }
}
