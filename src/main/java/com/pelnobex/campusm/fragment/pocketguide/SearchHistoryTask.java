/*
 * Loads up to 25 past search terms for this menu and profile in the background and shows them as
 * suggestions, unless a newer history fetch has marked this task interrupted.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.os.AsyncTask;

import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.ArrayList;

final class SearchHistoryTask extends AsyncTask<Void, Object, ArrayList<String>> {
    final GuideList guideList;
    cmSearchManager.InterruptHandler interruptHandler = null;

    SearchHistoryTask(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    protected final ArrayList<String> doInBackground(Void... params) {
        GuideList guideList = this.guideList;
        return cmSearchManager.getSearchHistory(guideList.getActivity(), guideList.app.profileId, guideList.menuCode, 25);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Created here, on the thread that calls execute, so it exists before fetchSearchHistory
        // can flag it from a later call.
        this.interruptHandler = new cmSearchManager.InterruptHandler();
    }

    @Override
    protected final void onPostExecute(ArrayList<String> arrayList) {
        super.onPostExecute(arrayList);
        if (!this.interruptHandler.interrupted) {
            GuideList.showSuggestions(this.guideList, arrayList);
        }
    }
}
