/*
 * Settings screen with two notification-sound switches. The attendance switch is stored in the
 * "cmPrefs" shared preferences under AttendanceAutoCheckInPreference.ENABLE_SOUND_PREFERENCE_KEY.
 * The general switch is kept in app.isGeneralNotificationEnable. Each switch gets its stored value
 * before this fragment becomes its listener, so only later user toggles are written back. The
 * attendance row and its header are hidden when the current profile has no attendance menu item.
 */
package com.pelnobex.campusm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;

public class NotificationSoundSettting extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private View rootView;
    private Switch attendanceSwitch;
    private Switch generalSwitch;
    private cmApp app;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener; the view's identity decides which setting changes.
        if (buttonView == attendanceSwitch) {
            // The attendance sound is the preference the attendance notifications read
            // (BeaconHelper); the general one is persisted at once with saveState.
            app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit().putBoolean(AttendanceAutoCheckInPreference.ENABLE_SOUND_PREFERENCE_KEY, isChecked).apply();
        } else if (buttonView == generalSwitch) {
            app.isGeneralNotificationEnable = isChecked;
            app.saveState();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_sound_setting, container, false);
        app = (cmApp) getActivity().getApplication();
        attendanceSwitch = (Switch) rootView.findViewById(R.id.swAttendance);
        // Defaults to on when the preference has never been written.
        attendanceSwitch.setChecked(app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).getBoolean(AttendanceAutoCheckInPreference.ENABLE_SOUND_PREFERENCE_KEY, true));
        generalSwitch = (Switch) rootView.findViewById(R.id.swGeneral);
        generalSwitch.setChecked(app.isGeneralNotificationEnable);
        attendanceSwitch.setOnCheckedChangeListener(this);
        generalSwitch.setOnCheckedChangeListener(this);

        cmApp app = (cmApp)(getActivity()).getApplication();
        if (!app.dh.haveMenuItemWithCode(app.profileId, ActionBroker.MENU_OPTION_ATTENDANCE)){
            rootView.findViewById(R.id.llAttendaceSetting).setVisibility(View.GONE);
            rootView.findViewById(R.id.headerSp).setVisibility(View.GONE);
        }

        return rootView;
    }
}
