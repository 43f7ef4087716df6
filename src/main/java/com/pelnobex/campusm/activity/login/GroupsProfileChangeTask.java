/*
 * Drives the groups screen through a profile change, chosen by mode. Mode 0 ends the change and
 * clears the changing flag. Mode 1 starts it, shows a loading dialog and launches background work.
 * Any other value opens the main FragmentHolder and closes the screen.
 */
package com.pelnobex.campusm.activity.login;

import android.content.Intent;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class GroupsProfileChangeTask implements Runnable {
	public final int mode;
	final HomeViewProfileGroups groups;
	
	public GroupsProfileChangeTask(HomeViewProfileGroups homeViewProfileGroups, int mode) {
		this.mode = mode;
		groups = homeViewProfileGroups;
	}

	@Override
	public final void run() {
		switch (this.mode) {
		case 0:
			// If dismiss throws, clearProgressDialog is skipped and the error is ignored.
			if (groups.progressDialog != null) {
				try {
					groups.progressDialog.dismiss();
					groups.clearProgressDialog();
				}
				catch (final Exception ex) {}
			}
			// The flag is cleared whether or not a dialog was open.
			groups.isChangingProfile = false;
			Dbg.e("PROFILE", "isChangingProfile: "+groups.isChangingProfile);
			break;
		case 1 :
			try {
				if (groups.progressDialog != null) {
					try {
						groups.progressDialog.dismiss();
						groups.clearProgressDialog();
					}
					catch (final Exception ex) {
						ex.printStackTrace();
					}
				}
				// The flag is set before the loading dialog shows, so it is true even if
				// showLoadingDialog throws. That exception is only printed, and the thread below
				// still starts.
				groups.isChangingProfile = true;
				Dbg.e("PROFILE", "isChangingProfile: "+groups.isChangingProfile);
				groups.showLoadingDialog();
	 
			}
			catch (final Exception ex) {
				ex.printStackTrace();
			}
			// Code 4 is passed with this task to a UiDispatchRunnable run on a new thread named
			// preSeedImages.
			final UiDispatchRunnable uithread = new UiDispatchRunnable(this,4);
			new Thread(null,uithread,"preSeedImages").start(); 
			break;
		default :
			if (groups.progressDialog != null) {
				try {
					groups.progressDialog.dismiss();
					groups.clearProgressDialog();
				}
				catch (final Exception ex) {}
			}
			
			final Intent intentSplash = new Intent(groups,FragmentHolder.class);
			final cmApp app = (cmApp)groups.getApplication();
			app.clearHistoryList();
			// The _switchedProfiles extra is added only when startup has not completed on this
			// screen.
			if (!groups.startupDone) {
				intentSplash.putExtra("_switchedProfiles", true);
			}
			// NEW_TASK is combined with CLEAR_TOP, and the finish call that follows removes the
			// groups screen, so back does not return to it.
			intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			groups.startActivity(intentSplash);
			groups.finish();
		}
		
		
	}
}
