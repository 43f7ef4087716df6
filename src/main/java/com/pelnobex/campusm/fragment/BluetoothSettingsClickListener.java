/*
 * Handles a Bluetooth dialog button by its fixed type: type 0 only dismisses the dialog, and any
 * other type opens the system Bluetooth settings screen from the attendance fragment and then
 * dismisses.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class BluetoothSettingsClickListener implements DialogInterface.OnClickListener {
	
	public final int type;
	final SettingsAttendance attendance;
	
	public BluetoothSettingsClickListener(final SettingsAttendance attendance, final int type) {
		this.type = type;
		this.attendance = attendance;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (this.type) {
		case 0:
			dialog.dismiss();
		break;
		
		default:
            final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            this.attendance.startActivity(intent);
            dialog.dismiss();
        break;
		}
	}
}
