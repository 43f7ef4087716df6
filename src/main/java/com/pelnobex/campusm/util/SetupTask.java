/*
 * Background setup step of a profile switch. doInBackground calls cmApp.doSetup with the person
 * details held by ProfileSwitchRunnable and records whether it succeeded. onPostExecute then runs
 * on the UI thread: on success it calls SwitchProfileHelper.startOAuthSetup, and otherwise
 * restoreProfile with the stored username, password and group id.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelnobex.campusm.cmApp;

import java.util.HashMap;

final class SetupTask extends AsyncTask
{
/**
 * This flag is written in doInBackground and read in onPostExecute. AsyncTask runs those two in
 * that order, so it is set before it is read.
 */
boolean setupSucceeded;
final String  username;
final String  password;
final String  profileGroupId;
final ProfileSwitchRunnable taskParams;

SetupTask( ProfileSwitchRunnable taskParams, String username, String password, String profileGroupId )
{
	super();
	this.setupSucceeded = false;
	this.taskParams = taskParams;
	this.username = username;
	this.password = password;
	this.profileGroupId = profileGroupId;
}

@Override
protected final Object doInBackground( Object[] params )
{
	// The AuthTaskRunnable must come from its SwitchProfileHelper constructor, because owner and
	// app are cast to SwitchProfileHelper and cmApp here and in onPostExecute.
	AuthTaskRunnable authTask = this.taskParams.helper;
	cmApp app = (cmApp)authTask.app;
	Activity activity = ((SwitchProfileHelper)authTask.owner).currentActivity;
	HashMap personDetails = this.taskParams.personDetails;
	this.setupSucceeded = app.doSetup(activity, (String)personDetails.get("firstName"), (String)personDetails.get("surname"), (String)personDetails.get("emailAddress"), (String)personDetails.get("password"), Boolean.TRUE, Boolean.FALSE);
	return null;
}

@Override
protected final void onPostExecute( Object result )
{
	AuthTaskRunnable authTask = this.taskParams.helper;
	if(this.setupSucceeded) {
		SwitchProfileHelper.startOAuthSetup((SwitchProfileHelper)authTask.owner, (cmApp)authTask.app);
	}
	else {
		SwitchProfileHelper.restoreProfile((SwitchProfileHelper)authTask.owner, (cmApp)authTask.app, this.username, this.password, this.profileGroupId);
	}
}
}
