/*
 * Dialog button handler that opens the app's settings screen through the hosting FragmentHolder
 * and then closes the dialog.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Dialog button listener that opens the app settings and dismisses the dialog,
 * whatever the variant
 */
final class AppSettingsDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    /**
     * Must be a FragmentHolder, because onClick casts it; any other activity type throws
     * ClassCastException on the first click.
     */
    final Activity activity;

    public AppSettingsDialogListener(Activity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int variant = this.variant;
        final Activity activity = this.activity;

        // The which argument is ignored, so only the variant given at construction selects the
        // branch.
        switch (variant) {
            case 0:
                ((FragmentHolder) activity).launchAppSettingsIntent();
                // The dialog is dismissed only after the settings launch call returns.
                dialog.dismiss();
                break;
            default:
                ((FragmentHolder) activity).launchAppSettingsIntent();
                dialog.dismiss();
        }
    }
}
