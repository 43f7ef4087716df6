/*
 * Dialog button handler shared by two owners, where kind decides both the action and the type that
 * target is cast to.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;

final class GenericDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Typed as Object and cast per kind, so target and kind must be paired as listed below or a
     * ClassCastException follows.
     */
    final Object target;
    // 0 CameraPermissionResultListener cancel
    // 1 CameraPermissionResultListener open settings
    // 2 SubmitSuccessRunnable finish

    public GenericDialogClickListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind) {
            case 1:
                FragmentHolder holder = ((CameraPermissionResultListener) target).holder;
                holder.launchAppSettingsIntent();
                dialog.dismiss();

                holder.imagePickerDialog.dismiss();
                break;

            case 0:
                dialog.dismiss();
                break;

            // Any kind other than 0 or 1 is treated as kind 2.
            default:
                ((SubmitSuccessRunnable) target).details.finish();
                break;
        }
    }
}
