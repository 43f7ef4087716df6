/*
 * Handles the two buttons of the Bluetooth-off prompt raised during a beacon check-in, and reads
 * the model and client through the owning location listener. Mode 0 (cancel) closes the dialog,
 * resets the student's check-in status to "none" and redraws the student screen; any other mode
 * opens the system request to turn Bluetooth on.
 */
package com.pelnobex.campusm.attendanceV2;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

final class BluetoothPromptClickListener implements DialogInterface.OnClickListener {
	public final int mode;
    final CheckinLocationSuccessListener owner;
	public BluetoothPromptClickListener(CheckinLocationSuccessListener checkinLocationSuccessListener, int mode) {
		this.mode = mode;
        this.owner = checkinLocationSuccessListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch(mode) {
			case 0: {
                dialogInterface.dismiss();
                owner.client.dataHelper.updateCheckinStatusForStudent(owner.model, "none");
                owner.client.updateStudentScreen();
                break;
            }
            default: {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                owner.client.activity.startActivity(enableIntent);
                break;
            }
                }
	}
}
