/*
 * When the auto check-in switch is turned on while the enable prompt is showing, this listener
 * hides the prompt and saves an auto check-in preference of 1 for the current profile. It then
 * removes the first checked entry from the fragment's list. For each valid detected beacon, it
 * looks up the matching location beacons and hands them to a new thread as a BeaconBackgroundTask
 * with action 5. Turning the switch off, or turning it on while the prompt is hidden, does
 * nothing.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.view.View;
import android.widget.CompoundButton;

import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.councilm.object.LocationBeacon;

import java.util.ArrayList;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;

final class AutoCheckInToggleListener implements CompoundButton.OnCheckedChangeListener {
    final BeaconRegisterFragment fragment;

    AutoCheckInToggleListener(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The visibility check keeps this one-shot: once the prompt is hidden, later toggles skip
        // the whole block.
        if ((isChecked) && (this.fragment.enableCheckinLayout.getVisibility() == View.VISIBLE)) {
            this.fragment.enableCheckinLayout.setVisibility(View.GONE);
            AttendanceAutoCheckInPreference prefs = new AttendanceAutoCheckInPreference(this.fragment.app.profileId, 1);
            this.fragment.app.dh.setAutoCheckInPreference(prefs);
            for (Iterator i = this.fragment.listItems.iterator(); i.hasNext(); ) {
                RegisterEntry entry = (RegisterEntry) i.next();

                if (entry.checked) {
                    // Only one entry is removed. The break right after the removal is required,
                    // because calling next() again after removing from the list outside the
                    // iterator would throw ConcurrentModificationException.
                    this.fragment.listItems.remove(entry);
                    this.fragment.beaconAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if ((this.fragment.detectedBeacons != null) && (this.fragment.detectedBeacons.size() > 0)) {
                for (Beacon beacon : (Iterable<Beacon>) this.fragment.detectedBeacons) {
                    BeaconRegisterFragment.BeaconInfo info = this.fragment.new BeaconInfo(beacon);
                    // An invalid beacon is skipped, so beacons after it are still
                    // processed.
                    if (!info.isValidBeacon()) {
                        continue;
                    }

                    // A missing identifier becomes an empty string, so the lookup still runs with
                    // "" in that position instead of failing.
                    String uuid = "";
                    if (beacon.getId1() != null) {
                        uuid = beacon.getId1().toString();
                    }
                    String major = "";
                    if (beacon.getId2() != null) {
                        major = beacon.getId2().toString();
                    }
                    String minor = "";
                    if (beacon.getId3() != null) {
                        minor = beacon.getId3().toString();
                    }
                    ArrayList<LocationBeacon> locationBeacons = this.fragment.app.dh.getBeacons(this.fragment.app.profileId, uuid, major, minor);
                    // Each valid beacon gets its own thread, so two valid beacons start two
                    // concurrent tasks on the same fragment.
                    new Thread(new BeaconBackgroundTask(5, this, locationBeacons)).start();
                }
            }
        }
    }
}
