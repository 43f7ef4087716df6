package com.pelnobex.campusm.fragment.pocketguide;

import androidx.appcompat.widget.SearchView;

/**
 * Drives search from each query change. Non-empty text fetches recommendations and matching items,
 * and empty text in an open search view shows history.
 */
final class QueryTextListener implements SearchView.OnQueryTextListener {

    final GuideList guideList;

    QueryTextListener(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        GuideList guideList = this.guideList;
        // searching is set only by onResume when cached results exist. The next change then reuses
        // those results instead of searching again, and the flag is cleared below.
        if (!guideList.searching) {
            if (s.equals("")) {
                if (guideList.searchMenuItem.isActionViewExpanded()) {
                    GuideList.fetchSearchHistory(guideList);
                }
            } else {
                GuideList.hideSuggestions(guideList);
                GuideList.fetchRecommendations(guideList, s);
            }
        }
        if (!s.equals("")) {
            if (guideList.searching) {
                guideList.adapter.setItems(guideList.searchResults);
            } else {
                GuideList.fetchPocketGuideItems(guideList, s);
            }
        }
        guideList.searching = false;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because every text change already searches.
        return true;
    }
}
