/*
 * Shows the attendance auto check-in and notification-sound switches for the current profile, with
 * a warning when Bluetooth is off. onCreateView inflates the layout, caches the label views and
 * gives each switch a CheckedChangeListener with code 0 or 1. On each resume refreshState reads
 * the stored auto check-in preference and the sound flag and sets the switches and texts from
 * them. refreshState relies on onCreateView having set app and the cached views first.
 */
package com.pelnobex.campusm.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.util.DataHelper;

public class SettingsAttendance extends Fragment {
    
    cmApp app;
    private View rootView;
    
    private TextView switchLabel;
    private TextView attendanceMessage;
    private TextView bluetoothMessage;
    private TextView enableSoundLabel;
    private LinearLayout bluetoothLayout;
    
    /**
     * False when the device has no Bluetooth adapter as well as when it is off, so in both cases
     * the warning shows.
     */
    static boolean isBluetoothEnabled(SettingsAttendance settingsAttendance) {
        
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
        
    }
    
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Not attached here; the framework adds the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_settings_attendance, container, false);
        
        Switch autoCheckInSwitch = (Switch)rootView.findViewById(R.id.swAutomatic);
        Switch notificationSoundSwitch = (Switch)rootView.findViewById(R.id.swEnableSound);
        switchLabel = (TextView)rootView.findViewById(R.id.tvSwitchLabel);
        attendanceMessage = (TextView)rootView.findViewById(R.id.tvAttendanceMessage);
        bluetoothMessage = (TextView)rootView.findViewById(R.id.tvBluetoothMessage);
        enableSoundLabel = (TextView)rootView.findViewById(R.id.tvEnableSoundLabel);
        bluetoothLayout = (LinearLayout)rootView.findViewById(R.id.llBluetooth);
        
        // Stored for refreshState, which reads the profile id and data helper from it.
        app = (cmApp) getActivity().getApplication();
        
        autoCheckInSwitch.setOnCheckedChangeListener(new CheckedChangeListener(0, this));
        notificationSoundSwitch.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes made elsewhere, such as turning Bluetooth on, show
        // on return.
        refreshState();
    }
    
    /**
     * Auto check-in is on only when a stored preference exists for the profile and isPreference(1)
     * holds; the sound flag in "cmPrefs" defaults to true when never saved.
     */
    final void refreshState() {
        // Refresh automatic value.
        AttendanceAutoCheckInPreference preference = app.dh.getAttendanceAutoCheckInPreference(app.profileId);
        
        boolean autoCheckIn = (preference != null && preference.isPreference(1));
        
        SharedPreferences prefs = getActivity().getSharedPreferences("cmPrefs", Context.MODE_PRIVATE);
        boolean soundNotification = prefs.getBoolean("NOTIFICATION_SOUND", true);
        
        ((Switch)rootView.findViewById(R.id.swAutomatic)).setChecked(autoCheckIn);
        ((Switch)rootView.findViewById(R.id.swEnableSound)).setChecked(soundNotification);
        switchLabel.setText(DataHelper.getDatabaseString(getString(R.string.lp_autoCheckIn)));
        
        // The message text follows the auto check-in state.
        attendanceMessage.setText(autoCheckIn ? DataHelper.getDatabaseString(getString(R.string.lp_autoRecordAttendance_PNtoConfirmRecording)) : DataHelper.getDatabaseString(getString(R.string.lp_turnOnAutoCheckin_PNtoConfirmRecording)));
        enableSoundLabel.setText(DataHelper.getDatabaseString(getString(R.string.lp_notificationSound)));

        // Show/hide bluetooth section.
        if (!isBluetoothEnabled(this)) {
            // A device with no adapter also lands here and sees the message.
            bluetoothLayout.setVisibility(View.VISIBLE);
            bluetoothMessage.setText(DataHelper.getDatabaseString(getString(R.string.lp_BTmustBeOn_toAutoCheckIn)));
        } else {
            bluetoothLayout.setVisibility(View.GONE);
        }
        
    }
    
}
