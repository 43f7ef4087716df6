/*
 * Runs the groups screen's setupProfileAndStartup with the credentials the app holds when the task
 * runs. It passes a fixed false flag and the startup-done value given at construction.
 */
package com.pelnobex.campusm.activity.login;

import com.pelnobex.campusm.cmApp;

final class GroupsProfileSwitchTask implements Runnable {
    final HomeViewProfileGroups groups;
	final cmApp app;
	final boolean flag;
	final boolean enabled;
    
    GroupsProfileSwitchTask(final HomeViewProfileGroups profileGroups, final cmApp app, final boolean startupDone) {
		flag = false;
		groups = profileGroups;
		this.app = app;
		enabled = startupDone;
	}

	@Override
	public final void run() {
		HomeViewProfileGroups.setupProfileAndStartup(groups, app.firstName, app.surname, app.email, app.password, flag, enabled);	
	}
}
