/*
 * Runs one app-level sync on cmApp, chosen by actionType, using the stored activity and force
 * flag. Types 0, 1 and 2 always call through, and 1 and 2 both call syncRoles. Any other value
 * fetches resources only when auto-update is due or forceUpdate is set.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;

import com.pelnobex.campusm.cmApp;

public final class AppActionRunnable implements Runnable
{
public final int    actionType;
final cmApp  app;
final Activity activity;
final boolean forceUpdate;
public AppActionRunnable( cmApp app, Activity activity, boolean forceUpdate, int actionType )
{
	this.actionType = actionType;
	this.app = app;
	this.activity = activity;
	this.forceUpdate = forceUpdate;
}
@Override
public final void run()
{
	switch(this.actionType) {
		case 0: {
			this.app.doGetListProfilesAndRoles(this.activity, this.forceUpdate);
		} break;
		case 1: {
			this.app.syncRoles(this.activity, this.forceUpdate);
		} break;
		case 2: {
			this.app.syncRoles(this.activity, this.forceUpdate);
		} break;
		default: {
			if((this.app.shouldAutoUpdate(this.activity)) || (this.forceUpdate)) {
				this.app.getResources(this.activity);
			}
		} break;
	}
}
}
