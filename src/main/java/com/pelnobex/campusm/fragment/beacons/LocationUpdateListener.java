/*
 * On the first location fix, this reveals the beacon scanner in place of the blocker if the
 * fragment is still added, marks the fragment resumed, and unregisters itself so later fixes do
 * nothing.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.location.Location;
import android.view.View;

import com.pelnobex.campusm.util.LocationHelper;
import com.pelnobex.campusm.util.cmGPSListener;

final class LocationUpdateListener implements cmGPSListener {
    final BeaconRegisterFragment fragment;

    LocationUpdateListener(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onLocationChange(Location location) {
        BeaconRegisterFragment fragment = this.fragment;

        if (fragment.isAdded()) {
            fragment.scannerLayout.setVisibility(View.VISIBLE);
            fragment.blockerLayout.setVisibility(View.GONE);
        }

        // Runs even when the fragment is detached.
        BeaconRegisterFragment.markResumed(fragment);
        LocationHelper.removecmGPSListener(this);
    }
}
