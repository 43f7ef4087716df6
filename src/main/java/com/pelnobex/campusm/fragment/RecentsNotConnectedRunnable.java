/*
 * Shows an alert on the Recents activity saying the device is not connected and must be online to
 * switch to a profile not used before. Title, message and OK label each pass through
 * DataHelper.getDatabaseString; OK only closes it.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class RecentsNotConnectedRunnable implements Runnable {
    final Recents recents;

    RecentsNotConnectedRunnable(Recents recents2) {
        this.recents = recents2;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(this.recents.getActivity()).setTitle(DataHelper.getDatabaseString(this.recents.getString(R.string.lp_not_connected))).setMessage(DataHelper.getDatabaseString(this.recents.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before))).setPositiveButton(DataHelper.getDatabaseString(this.recents.getString(R.string.lp_OK)), null).show();
    }
}
