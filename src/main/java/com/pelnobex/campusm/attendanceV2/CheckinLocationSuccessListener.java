/*
 * Continues a student check-in once a Play services location task succeeds. Mode 0 receives a
 * Location and other modes a LocationSettingsResponse, but neither value is read; only the model
 * chooses the path. If beacons are required and Bluetooth is off, an alert built from the
 * crowd-source Bluetooth settings asks the user what to do. Otherwise the student is marked as
 * waiting, the screen is redrawn and the event upload service is started with the description.
 */
package com.pelnobex.campusm.attendanceV2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.location.Location;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.attendanceV2.util.AttendanceV2JSONDataGenerator;

final class CheckinLocationSuccessListener implements OnSuccessListener {
	/**
	 * Selects the type that onSuccess casts its argument to and the listener class that answers
	 * the Bluetooth alert: 0 for a location result, anything else for a settings result.
	 */
	public final int mode;
    final AttendanceV2WebViewClient client;
    final CheckinRequestDataModel model;
    final String description;
	public CheckinLocationSuccessListener(final AttendanceV2WebViewClient attendanceV2WebViewClient, CheckinRequestDataModel model, String description, int mode) {
		this.mode = mode;
        this.client = attendanceV2WebViewClient;
        this.model = model;
        this.description = description;
	}

	@Override
	public final void onSuccess(Object o) {
		switch(mode) {
			case 0: {
				Location location = (Location) o;
				if (model.isBeaconsRequired()) {
					Dbg.d("checkins: checkLocationSettingAndHandleCheckin", "CROWDSOURCE_VALIDATE is true ");
					if (!AttendanceV2JSONDataGenerator.isBluetoothEnabled()) {
						Dbg.d("checkins: checkLocationSettingAndHandleCheckin", "blutooth not enabled");
						// The title, message and both button labels are read from these settings
						// by key, and a missing key gives null text.
						ContentValues bts = client.crowdSourceSettings.getBluetoothNotificationSettings();
						// This branch sends both buttons to DialogClickListener with this
						// listener, using mode 1 for settings and 0 for cancel.
						AlertDialog.Builder builder = new AlertDialog.Builder(client.activity)
								.setTitle(bts.getAsString("bluetoothMessageTitle"))
								.setMessage(bts.getAsString("bluetoothMessage"))
								.setPositiveButton(bts.getAsString("bluetoothMessageSettingsLabel"), new DialogClickListener(this, 1))
								.setNegativeButton(bts.getAsString("bluetoothMessageCancelLabel"), new DialogClickListener(this, 0));
						builder.show();
					} else {
						Dbg.d("checkins: checkLocationSettingAndHandleCheckin", "Bluetooth is enabled calling updateWaitingStatusForStudentCheckin");
						// The waiting status is set before the student screen is redrawn, and the
						// upload service is started last with the event description.
						client.updateWaitingStatusForStudentCheckin(model);
						client.updateStudentScreen();
						AttendanceV2WebViewClient.startUploadATM2EventsService(client.app, description);
					}
				} else {
					Dbg.d("checkins: checkLocationSettingAndHandleCheckin", "Crowdsource is false, calling updateWaitingStatusForStudentCheckin");
					client.updateWaitingStatusForStudentCheckin(model);
					client.updateStudentScreen();
					AttendanceV2WebViewClient.startUploadATM2EventsService(client.app, description);
				}
				break;
			}
            default: {
                LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) o;
                if (model.isBeaconsRequired()) {
                    if (!AttendanceV2JSONDataGenerator.isBluetoothEnabled()) {
                        ContentValues bts = client.crowdSourceSettings.getBluetoothNotificationSettings();
                        // Same alert as the Location branch, but its buttons go to
                        // BluetoothPromptClickListener: cancel resets the status to "none", and
                        // settings opens the Bluetooth enable request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(client.activity)
                                .setTitle(bts.getAsString("bluetoothMessageTitle"))
                                .setMessage(bts.getAsString("bluetoothMessage"))
                                .setPositiveButton(bts.getAsString("bluetoothMessageSettingsLabel"), new BluetoothPromptClickListener(this, 1))
                                .setNegativeButton(bts.getAsString("bluetoothMessageCancelLabel"), new BluetoothPromptClickListener(this, 0));
                        builder.show();
                    } else {
                        client.updateWaitingStatusForStudentCheckin(model);
                        client.updateStudentScreen();
                        AttendanceV2WebViewClient.startUploadATM2EventsService(client.app, description);
                    }
                } else {
                    // Without beacons Bluetooth is never checked, and the check-in goes straight
                    // to waiting.
                    client.updateWaitingStatusForStudentCheckin(model);
                    client.updateStudentScreen();
                    AttendanceV2WebViewClient.startUploadATM2EventsService(client.app, description);
                }
                break;
            }
                }
	}
}
