/*
 * Runs the flow upload off the UI thread. onPreExecute creates the owner's submitter if it is
 * absent, and doInBackground sends the ArrayList passed as the first execute argument.
 * onPostExecute then reloads the owner's startup flows for the current profile and finds the
 * selected flow again by mFlowID.
 */
package com.pelnobex.councilm.helper;

import android.os.AsyncTask;

import java.util.ArrayList;

final class FlowLoadTask extends AsyncTask {
    final FlowServicePushNotifications owner;
    FlowLoadTask(final FlowServicePushNotifications owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(final Object[] objects) {
        this.owner.submitter.sendServices((ArrayList) objects[0]);
        return null;
    }

    @Override
    protected final void onPostExecute(final Object o) {
        this.owner.startupFlows.clear();
        this.owner.startupFlows = this.owner.app.dh.getStartupFlows(this.owner.app.profileId);
        this.owner.selectedFlow = this.owner.findFlow(this.owner.mFlowID);
    }

    @Override
    protected final void onPreExecute() {
        if(this.owner.submitter == null)
            this.owner.submitter = new FlowServiceSubmitter(this.owner.activity);
    }
}
