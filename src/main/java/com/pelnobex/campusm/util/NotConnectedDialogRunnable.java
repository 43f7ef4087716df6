package com.pelnobex.campusm.util;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;

/**
 * Runnable that displays a simple dialog explaining you're not connected to the network and so cannot switch profiles
 */
final class NotConnectedDialogRunnable implements Runnable {
    final SwitchProfileHelper helper;

    NotConnectedDialogRunnable(SwitchProfileHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // The strings are looked up by resource key so they can be overridden; the null positive
        // listener means OK simply closes the dialog.
        new AlertDialog.Builder(this.helper.currentActivity)
                .setTitle(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_not_connected)))
                .setMessage(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before)))
                .setPositiveButton(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_OK)), null)
                .show();

    }
}
