/*
 * Handles the Continue button of the distance-warning dialog by opening check-in details for the
 * chosen entry with method 5, which marks a check-in made despite the warning.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.content.DialogInterface;

final class ContinueCheckInListener implements DialogInterface.OnClickListener {
    final BeaconItemClickListener parent;
    final RegisterEntry entry;

    ContinueCheckInListener(BeaconItemClickListener parent, RegisterEntry entry) {
        super();
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BeaconRegisterFragment.openCheckinDetails(this.parent.fragment, this.entry, 5);
    }
}
