/*
 * Runs a pocket guide item search for one term off the UI thread and places the results in
 * GuideList.searchResults and the grid adapter. It shows the loading bar while running and toggles
 * the empty view when done.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

final class PocketGuideItemsTask extends AsyncTask<String, ArrayList, ArrayList> {

    final GuideList guideList;

    PocketGuideItemsTask(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    protected final ArrayList doInBackground(String... params) {
        ArrayList arrayList;
        GuideList guideList = this.guideList;
        // params[0] is the search term. The first query's rows go to publishProgress, and the list
        // shown is the second query's return value.
        publishProgress(guideList.app.dh.getPocketGuideItems(guideList.app.profileId, params[0], null));
        arrayList = guideList.app.dh.getPocketGuideItems(guideList.app.profileId, params[0], null);
        return arrayList;
    }

    @Override
    protected final void onPostExecute(ArrayList arrayList) {
        GuideList guideList = this.guideList;
        // The returned list must be non-null, since its size is read at once; an empty list shows
        // the empty view.
        guideList.searchResults = arrayList;
        if (guideList.searchResults.size() > 0) {
            guideList.emptyView.setVisibility(View.GONE);
        } else {
            guideList.emptyView.setVisibility(View.VISIBLE);
        }
        if (guideList.adapter != null) {
            guideList.adapter.setItems(guideList.searchResults);
            guideList.adapter.notifyDataSetInvalidated();
        }
        guideList.loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        GuideList guideList = this.guideList;
        // Clearing the existing list in place empties the grid immediately if the adapter already
        // holds searchResults.
        if (guideList.searchResults == null) {
            guideList.searchResults = new ArrayList();
        }
        guideList.searchResults.clear();
        if (guideList.adapter != null) {
            guideList.adapter.notifyDataSetChanged();
        }
        guideList.loadingBar.setVisibility(View.VISIBLE);
    }
}
