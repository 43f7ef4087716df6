/*
 * Runs a Directory search off the UI thread. The directory's progress bar is shown in onPreExecute
 * and hidden in onPostExecute, both of which AsyncTask runs on the UI thread.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.localSearch.cmSearchManager;

final class DirectorySearchTask extends AsyncTask<Void, Void, Void> {
    final Directory directory;
    /**
     * Each task creates its own handler and passes it to Directory.runSearch.
     */
    cmSearchManager.InterruptHandler interruptHandler = new cmSearchManager.InterruptHandler();

    DirectorySearchTask(Directory directory) {
        this.directory = directory;
    }

    @Override
    protected final Void doInBackground(Void... voidArr) {
        // This runs on the background thread, so runSearch must not touch views.
        Directory.runSearch(this.directory, this.interruptHandler);
        return null;
    }

    @Override
    protected final void onPostExecute(Void voidR) {
        this.directory.progressBar.setVisibility(View.GONE);
        super.onPostExecute(voidR);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.directory.progressBar.setVisibility(View.VISIBLE);
    }
}
