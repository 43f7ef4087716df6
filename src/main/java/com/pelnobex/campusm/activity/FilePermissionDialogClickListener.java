/*
 * Handles the two buttons of the file-permission denial dialog from FilePermissionResultListener,
 * choosing the action by the kind given at construction.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;

final class FilePermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    final FilePermissionResultListener owner;

    public FilePermissionDialogClickListener(FilePermissionResultListener owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind) {
            // Any kind other than 0, here 1, opens app settings, then dismisses this dialog and
            // the holder's image picker dialog.
            default:
                owner.holder.launchAppSettingsIntent();
                dialog.dismiss();
                owner.holder.imagePickerDialog.dismiss();
                break;

            case 0:
                dialog.dismiss();
                break;
        }
    }
}
