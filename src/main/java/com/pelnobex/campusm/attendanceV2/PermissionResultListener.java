/*
 * Receives the result of a location permission request for a check-in, then reads the
 * fine-location grant from the system rather than from the result array. With the permission, a
 * GPS check-in goes through the client's location-settings check, and a beacon-only check-in is
 * marked waiting, redrawn and uploaded directly. Without it, an alert built from the geo
 * notification settings lets the user open settings or carry on.
 */
package com.pelnobex.campusm.attendanceV2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class PermissionResultListener extends OnPermissionRequestListener {
	final AttendanceV2WebViewClient client;
    final CheckinRequestDataModel model;
    final String description;
	PermissionResultListener(final AttendanceV2WebViewClient attendanceV2WebViewClient, CheckinRequestDataModel model, String description) {
		this.client = attendanceV2WebViewClient;
        this.model = model;
        this.description = description;
	}

	@Override
	public final void onRequestPermissionsResult(String[] aPermissions, int[] aResults) {
		// A null or empty result array, as when the request is interrupted, leaves the check-in
		// untouched.
		if (aResults  != null && aResults.length > 0)
		{
			Dbg.d("showGPSAlert", "location permissions granted");
			// The check reads the current fine-location grant, whatever permissions or order the
			// result array holds.
			if (ContextCompat.checkSelfPermission(client.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // GPS comes first: a model needing both GPS and beacons goes through the
                // location-settings check, and one needing neither is left as it is.
                if (model.isGpsRequired()) {
                    client.checkLocationSettingAndHandleCheckin(description, model);
                } else if (model.isBeaconsRequired()){
                    client.updateWaitingStatusForStudentCheckin(model);
                    client.updateStudentScreen();
                    AttendanceV2WebViewClient.startUploadATM2EventsService(client.app, description);
                }
            } else {
                Dbg.d("showGPSAlert", "location permissions denied");
                ContentValues gps = client.gpsSettings.getGeoNotificationSettings();
                AlertDialog.Builder builder = new AlertDialog.Builder(client.activity)
                        .setTitle(gps.getAsString("geoMessageTitle"))
                        .setMessage(gps.getAsString("geoMessage"))
                        .setPositiveButton(gps.getAsString("geoMessageSettingsLabel"), new PermissionDialogClickListener(this, 1))
                        .setNegativeButton(gps.getAsString("geoMessageCancelLabel"), new PermissionDialogClickListener(this, 0));
                builder.show();
            }
		}
	}
}
