/*
 * Runnable for the setup-user screen, chosen by actionType. Mode 0 calls setupUser for the owner,
 * 1 does nothing, and 2 closes the progress dialog. Any other value also closes it, stores the
 * owner in app.tbd under SETUP, opens FragmentHolder and clears the history list.
 */
package com.pelnobex.campusm.startup;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class SetupUserRunnable implements Runnable {
	
	public final int actionType;
	final LoginNativeSetupUser owner;
	

	public SetupUserRunnable(final LoginNativeSetupUser owner, final int actionType) {
		this.actionType = actionType;
		this.owner = owner;

	}

	@Override
	public final void run() {
		switch (this.actionType) {
		case 0:
			LoginNativeSetupUser.setupUser(owner);
			
			break;
		case 1:
			break;
		case 2:
			if (owner.progressDialog != null) {
				// Dismissal errors are swallowed. If dismiss throws, the field keeps the old
				// dialog.
				try {
					owner.progressDialog.dismiss();
					owner.progressDialog = null;
				} catch (Exception e) {
				}
			}
			break;
		default:
			cmApp app = (cmApp) owner.getApplication();
			if (owner.progressDialog != null) {
				try {
					owner.progressDialog.dismiss();
					owner.progressDialog = null;
				} catch (Exception e) {
				}
			}
			// The owner is stored under SETUP before FragmentHolder starts, and the history list
			// is cleared only after that start call.
			app.tbd.put("SETUP", owner);
			Intent intent = new Intent(owner, FragmentHolder.class);
			owner.startActivity(intent);
			app.clearHistoryList();
		}

	}
}
