/*
 * Runs the app's doSetup in the background with the name, email and password from the OAuth
 * result. Back on the UI thread it shows the configuring dialog on success. Otherwise it applies
 * the profile selection with the old profile, person and password.
 */
package com.pelnobex.campusm.activity.login;

import android.os.AsyncTask;

final class ProfileSetupAsyncTask extends AsyncTask<Void,Void,Void> {
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
     * the UI thread.
     */
    boolean success;
	final OAuthProfileResultHandler parent;
	/**
	 * These three hold the values from before the switch, not the new ones.
	 */
	final String profileId;
	final String personId;
	final String password;
    
    ProfileSetupAsyncTask(final OAuthProfileResultHandler oAuthProfileResultHandler, final String profileId, final String personId, final String password) {
    	success = false;
		parent = oAuthProfileResultHandler;
		this.profileId = profileId;
		this.personId = personId;
		this.password = password;
	}

	@Override
	protected final Void doInBackground(final Void[] params) {
		success = parent.task.app.doSetup(parent.task.groups, (String) parent.data.get("firstName"), (String) parent.data.get("surname"), (String) parent.data.get("emailAddress"), (String) parent.data.get("password"), Boolean.TRUE, Boolean.FALSE);
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		if (success) {
			HomeViewProfileGroups.showConfiguringDialog(parent.task.groups, parent.task.app);
		}
		else {
			HomeViewProfileGroups.applyProfileSelection(parent.task.groups, parent.task.app, profileId, personId, password);
		}
	}
}
