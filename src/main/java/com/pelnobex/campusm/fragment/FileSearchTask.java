/*
 * Searches the file manager for files and folders that match a query under the viewer's current
 * path, then shows the hits in the FileViewer list. doInBackground merges file hits ahead of
 * folder hits into one list. onPostExecute then installs a new adapter and the search label on the
 * UI thread. Setting interrupted on interruptHandler makes both steps drop their results.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileViewListAdapter;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;

final class FileSearchTask extends AsyncTask {

    final FileViewer viewer;
    cmSearchManager.InterruptHandler interruptHandler = new cmSearchManager.InterruptHandler();

    FileSearchTask(FileViewer viewer) {

        this.viewer = viewer;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // The params array itself is cast to String[], so callers must pass a real String array
        // whose first element is the query.
        String query = ((String[])params)[0];

        ArrayList<FileData> tempFiles =
                this.viewer.app.getFileManager().searchFileByCondition(query, this.viewer.currentPath);

        ArrayList<FolderData> tempFolders =
                this.viewer.app.getFileManager().searchFolderByCondition(query, this.viewer.currentPath);

        ArrayList toReturn = new ArrayList();

        // Interruption is checked only after both searches have run, so an interrupt set by then
        // yields an empty list.
        if (tempFiles != null && !this.interruptHandler.interrupted) {

            toReturn.addAll(tempFiles);
        }

        if (tempFolders != null && !this.interruptHandler.interrupted) {

            toReturn.addAll(tempFolders);
        }

        return toReturn;
    }

    @Override
    protected void onPostExecute(Object result) {

        ArrayList data = (ArrayList)result;

        super.onPostExecute(data);

        try {

            // An interrupted search leaves the list the viewer is already showing untouched.
            if (this.interruptHandler.interrupted) return;
        }
        catch (Exception e) {

            e.printStackTrace();
            return;
        }

        try {

            // A null or empty result shows the empty view and installs a fresh empty list, so the
            // old items do not remain.
            if (data != null && data.size() > 0) {

                this.viewer.fileItems = data;
                this.viewer.emptyView.setVisibility(View.GONE);
            }
            else {

                this.viewer.fileItems = new ArrayList();
                this.viewer.emptyView.setVisibility(View.VISIBLE);
            }

            this.viewer.emptyListAdapter = new FileViewListAdapter(
                    this.viewer.app, -1, this.viewer.getActivity(), this.viewer.fileItems);

            this.viewer.listView.setAdapter(this.viewer.emptyListAdapter);

            this.viewer.pathView.setText(
                    DataHelper.getDatabaseString(
                            this.viewer.getString(R.string.lp_file_search_dir)));
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }
}
