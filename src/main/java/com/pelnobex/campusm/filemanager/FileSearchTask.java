/*
 * Searches for files and then folders matching a query under the controller's currentPath on a
 * background thread, then shows the combined list on the UI thread in a new FileViewListAdapter.
 * Once interruptHandler's flag is set, results are no longer merged and onPostExecute leaves the
 * screen untouched, so a stale search cannot overwrite a newer one.
 */
package com.pelnobex.campusm.filemanager;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;

final class FileSearchTask extends AsyncTask {
    /**
     * Each task has its own handler, and its interrupted flag is read both in the background step
     * and in onPostExecute.
     */
    cmSearchManager.InterruptHandler interruptHandler = new cmSearchManager.InterruptHandler();
    final FileViewController controller;

    FileSearchTask(FileViewController controller) {
        this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String query = ((String[]) params)[0];
        FileViewController controller = this.controller;
        ArrayList files = controller.application.getFileManager().searchFileByCondition(query, controller.currentPath);
        ArrayList folders = controller.application.getFileManager().searchFolderByCondition(query, controller.currentPath);
        ArrayList results = new ArrayList();
        // Files come before folders in the combined list, and a null result from either search is
        // skipped.
        if(files != null && !interruptHandler.interrupted)
            results.addAll(files);
        if(folders != null && !interruptHandler.interrupted)
            results.addAll(folders);
        return results;
    }

    @Override
    protected final void onPostExecute(Object result) {
        ArrayList results = (ArrayList) result;
        super.onPostExecute(results);
        if(interruptHandler.interrupted)
            return;
        FileViewController controller = this.controller;
        // A null or empty result still installs an empty list, so the adapter never gets null, and
        // emptyView is shown.
        if(results != null && results.size() > 0) {
            controller.searchResults = results;
            controller.emptyView.setVisibility(View.GONE);
        } else {
            controller.searchResults = new ArrayList();
            controller.emptyView.setVisibility(View.VISIBLE);
        }
        controller.localAdapter = new FileViewListAdapter(controller.application, -1, controller, controller.searchResults);
        controller.listView.setAdapter(controller.localAdapter);
        // The path label shows the search-directory text while results are listed.
        controller.pathView.setText(DataHelper.getDatabaseString(controller.getString(R.string.lp_file_search_dir)));
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
