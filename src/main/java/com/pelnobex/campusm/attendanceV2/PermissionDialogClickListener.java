/*
 * Handles the buttons of the location-permission-denied dialog raised by PermissionResultListener.
 * Mode 0 closes it, resets the student's status to "none" and still hands the check-in to the
 * client; other modes close it and open the app's settings screen through the activity.
 */
package com.pelnobex.campusm.attendanceV2;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
	public final int mode;
    final PermissionResultListener owner;
	public PermissionDialogClickListener(PermissionResultListener permissionResultListener, int mode) {
		this.mode = mode;
        this.owner = permissionResultListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch(mode) {
			case 0: {
                dialogInterface.dismiss();
                owner.client.dataHelper.updateCheckinStatusForStudent(owner.model, "none");
                owner.client.handleCheckinRequest(owner.model);
                break;
            }
            default: {
                dialogInterface.dismiss();
                ((FragmentHolder) owner.client.activity).launchAppSettingsIntent();
                break;
            }
                }
	}
}
