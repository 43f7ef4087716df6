package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;

import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.ArrayList;

/**
 * Search suggestions for the typed term (the server's search recommendations kept in the
 * database), shown over the results unless a newer term superseded this one.
 */
final class SearchTask2 extends AsyncTask<String, Object, ArrayList<String>> {
    final Search search;
    /**
     * When this handler's interrupted flag is set, onPostExecute drops the result, so a late
     * answer cannot replace a newer term's suggestions.
     */
    cmSearchManager.InterruptHandler interruptHandler = new cmSearchManager.InterruptHandler();

    SearchTask2(Search search) {
        this.search = search;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        // params[0] is the typed term, so execute must be given at least one argument.
        return cmSearchManager.getSearchRecommendations(search.getActivity(), params[0], search.profileId, null, 25);
    }

    @Override
    protected void onPostExecute(ArrayList<String> recommendations) {
        super.onPostExecute(recommendations);
        // A null list shows nothing and leaves the current suggestions as they are.
        if (!interruptHandler.interrupted && recommendations != null) {
            Search.showSuggestions(search, recommendations);
        }
    }
}
