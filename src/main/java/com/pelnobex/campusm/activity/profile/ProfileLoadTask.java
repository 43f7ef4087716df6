/*
 * Sends a list of profile groups through a flow service submitter in the background, then starts
 * the rest of setup on a new thread. Mode 0, used with GetLocalInformation, reuses that activity's
 * submitter and dispatch mode 2. Mode 1, used with ListAnonymouseProfiles, builds a new
 * FlowServiceSubmitter and uses dispatch mode 4. The first execute argument must be an ArrayList.
 */
package com.pelnobex.campusm.activity.profile;

import android.os.AsyncTask;

import com.pelnobex.councilm.helper.FlowServiceSubmitter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

final class ProfileLoadTask extends AsyncTask {
	public int mode;
	final AppCompatActivity activity;

	public ProfileLoadTask(AppCompatActivity activity, int pMode) {
		mode = pMode;
		this.activity = activity;
	}

	protected void processLists(ArrayList... profileGroups) {
		{
			switch (mode) {
			case 0:
				GetLocalInformation localInfo = (GetLocalInformation) activity;
				// Only the first element is sent. Mode 0 casts the activity, so it must be a
				// GetLocalInformation.
				localInfo.flowServiceSubmitter.sendServices(profileGroups[0]);
				break;
			default:
				new FlowServiceSubmitter(activity).sendServices(profileGroups[0]);
				break;
			}

		}
	}

	protected void continueSetupStartup() {
		switch (mode) {
		case 0: {
			Runnable dispatchTask = new SetupDispatchTask(this, 2);
			new Thread(null, dispatchTask, "continueSetupStartupBackground").start();
			break;
		}
		default: {
			Runnable dispatchTask = new SetupDispatchTask(this, 4);
			new Thread(null, dispatchTask, "continueSetupStartupBackground").start();
		}
		}
	}

	protected Object doInBackground(Object[] profileGroups) {
		{
			switch (mode) {
			case 0:
				processLists((ArrayList) profileGroups[0]);
				break;
			default:
				processLists((ArrayList) profileGroups[0]);
				break;
			}
			return null;
		}
	}

	/**
	 * Runs on the UI thread after doInBackground, yet the dispatch still gets its own thread.
	 */
	protected void onPostExecute(Object result) {
		switch (mode) {
		case 0:
			continueSetupStartup();
			break;
		default:
			continueSetupStartup();
			break;
		}

	}

	public ProfileLoadTask(GetLocalInformation getInfo) {
		this(getInfo, 0);
		// This sets again the mode the delegated constructor already stored.
		mode = 0;
	}

	public ProfileLoadTask(ListAnonymouseProfiles profiles) {
		this(profiles, 1);
		mode = 1;
	}
}
