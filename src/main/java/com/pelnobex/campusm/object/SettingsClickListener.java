package com.pelnobex.campusm.object;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Click listener for the buttons on the storage permission denied dialog
 *
 */
final class SettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * class constructor
     * @param caller
     *            class that created this event
     * @param whichAction
     *            code for which option the user clicked
     */
    public SettingsClickListener(StoragePermissionCallback caller, int whichAction) {
        // Action 0 only closes the dialog, and any other value opens the app settings first.
        action = whichAction;
        owner = caller;
    }

    public final int action;
    final StoragePermissionCallback owner;
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (action) {
            case 0: {
                // just drop the dialog
                dialog.dismiss();
            }
            break;

            default: {
                // open the app settings, then close the dialog
                ((FragmentHolder)owner.broker.activity).launchAppSettingsIntent();
                dialog.dismiss();
            }
            break;
        }// end+ switch
    }// end+ onClick
}
