/*
 * Fetches up to 25 recommended terms for the typed text, this menu and this profile in the
 * background, then shows them in the suggestions panel.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.os.AsyncTask;

import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.ArrayList;

final class SearchRecommendationsTask extends AsyncTask<String, Object, ArrayList<String>> {
    final GuideList guideList;
    cmSearchManager.InterruptHandler interruptHandler = null;

    SearchRecommendationsTask(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    protected final ArrayList<String> doInBackground(String... params) {
        GuideList guideList = this.guideList;
        return cmSearchManager.getSearchRecommendations(guideList.getActivity(), params[0], guideList.app.profileId, guideList.menuCode, 25);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.interruptHandler = new cmSearchManager.InterruptHandler();
    }

    @Override
    protected final void onPostExecute(ArrayList<String> arrayList) {
        super.onPostExecute(arrayList);
        // fetchRecommendations flags the previous task as interrupted, so only the latest term's
        // recommendations reach the panel; a null or empty result hides the panel.
        if (!this.interruptHandler.interrupted) {
            GuideList.showSuggestions(this.guideList, arrayList);
        }
    }
}
