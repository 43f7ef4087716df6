/*
 * Reacts to the search action view opening and closing on a GuideList. Expanding shows the
 * suggestions panel and loads history when the query is empty, and collapsing puts the full item
 * list back.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.MenuItem;
import android.view.View;

final class ActionExpandListener implements MenuItem.OnActionExpandListener {

    final GuideList guideList;

    ActionExpandListener(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        GuideList guideList = this.guideList;
        // Returning false vetoes the collapse, so while suggestions are showing, the first
        // collapse only hides them and a second one actually closes the search.
        if (guideList.suggestionsLayout.getVisibility() == View.VISIBLE) {
            GuideList.hideSuggestions(guideList);
            return false;
        }
        if (guideList.adapter != null) {
            guideList.adapter.setItems(guideList.items);
            guideList.adapter.notifyDataSetInvalidated();
        }
        guideList.emptyView.setVisibility(View.GONE);
        GuideList.hideSuggestions(guideList);
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        GuideList guideList = this.guideList;
        guideList.suggestionsLayout.setVisibility(View.VISIBLE);
        if (guideList.searchView.getQuery().toString().equals("")) {
            GuideList.fetchSearchHistory(guideList);
        }
        return true;
    }
}
