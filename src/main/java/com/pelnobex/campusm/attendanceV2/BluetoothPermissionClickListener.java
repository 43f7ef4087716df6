/*
 * Handles a button on a Bluetooth permission dialog: mode 0 only closes the dialog, and any other
 * mode closes it and asks the system for the Bluetooth scan permission on the client's activity.
 */
package com.pelnobex.campusm.attendanceV2;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class BluetoothPermissionClickListener implements DialogInterface.OnClickListener {
	public final int mode;
    final AttendanceV2WebViewClient client;
	public BluetoothPermissionClickListener(AttendanceV2WebViewClient attendanceV2WebViewClient, int mode) {
		this.mode = mode;
        this.client = attendanceV2WebViewClient;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch(mode) {
			case 0: {
                dialogInterface.dismiss();
                break;
            }
            default: {
                dialogInterface.dismiss();
                // Request code 999 is returned with the permission result, which is how the
                // activity tells this request apart from others.
                ActivityCompat.requestPermissions(client.activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 999);
                break;
            }
                }
	}
}
