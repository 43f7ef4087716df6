/*
 * Moves a dragged news feed to its drop slot in the adapter and stores the new order. Drop
 * positions start at zero, while reorderFeeds is given to + 1. Dropping on slot 2 sends 3,
 * together with the feed's code and the profile id.
 */
package com.pelnobex.campusm.fragment;

import com.mobeta.android.dslv.DragSortListView;

import java.util.HashMap;

final class NewsListDropListener implements DragSortListView.DropListener {

    final NewsList newsList;

    NewsListDropListener(NewsList newsList) {

        this.newsList = newsList;
    }

    @Override
    public void drop(int from, int to) {

        Object draggedItem = this.newsList.adapter.getItem(from);

        this.newsList.adapter.remove(draggedItem);
        this.newsList.adapter.insert(draggedItem, to);

        this.newsList.app.dh.reorderFeeds(
                (String)((HashMap)draggedItem).get("code"), to + 1, this.newsList.app.profileId);
    }
}
