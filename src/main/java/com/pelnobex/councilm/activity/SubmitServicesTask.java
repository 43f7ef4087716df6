/*
 * Sends the finished flow services off the main thread, then on the main thread marks the tutorial
 * as finished and closes StartupFlowContainer. It expects exactly one ArrayList of StartupFlow
 * objects as its parameter.
 */
package com.pelnobex.councilm.activity;

import android.os.AsyncTask;

import java.util.ArrayList;

final class SubmitServicesTask extends AsyncTask
{

    final StartupFlowContainer container;

    SubmitServicesTask(StartupFlowContainer container) {
        this.container = container;
    }

    protected final Object doInBackground(Object params[])
    {
        // execute receives an ArrayList[] as its varargs array, so this cast matches the runtime
        // array type.
        ArrayList arraylist = ((ArrayList[])params)[0];
        container.submitter.sendServices(arraylist);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // onPostExecute runs on the main thread after sendServices returns, so the activity closes
        // only once submission is complete.
        container.app.finishedTutorial();
        container.finish();
    }
}
