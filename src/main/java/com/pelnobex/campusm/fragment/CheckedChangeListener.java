/*
 * Routes switch changes of two settings screens by action code, casting the stored fragment to the
 * screen that code belongs to.
 */
package com.pelnobex.campusm.fragment;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;

/**
 * Switches of the attendance settings: 0 saves the automatic check-in choice of the profile,
 * 1 the notification sound (cmPrefs NOTIFICATION_SOUND, read by BeaconHelper); 2 is LocationPicker's
 * satellite toggle.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final int action;
    final Fragment fragment;

    CheckedChangeListener(int action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handled first and returned from, since for this code the fragment is a LocationPicker
        // and the SettingsAttendance cast below would fail.
        if (action == 2) {
            GoogleMap map = ((LocationPicker) fragment).googleMap;
            // The map may not be ready yet; the toggle is then ignored and the map keeps its type.
            if (map != null) {
                map.setMapType(isChecked ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
            }
            return;
        }
        SettingsAttendance settings = (SettingsAttendance) fragment;
        switch (action) {
            case 0:
                // Stored for the current profile only, then the screen's refreshState runs.
                settings.app.dh.setAutoCheckInPreference(new AttendanceAutoCheckInPreference(settings.app.profileId,
                        isChecked ? AttendanceAutoCheckInPreference.PREFERENCE_YES : AttendanceAutoCheckInPreference.PREFERENCE_NO));
                settings.refreshState();
                break;
            case 1:
                // apply writes in the background, so the call returns at once.
                settings.getActivity().getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit()
                        .putBoolean(AttendanceAutoCheckInPreference.ENABLE_SOUND_PREFERENCE_KEY, isChecked).apply();
                break;
        }
    }
}
