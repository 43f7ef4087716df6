/*
 * Replaces a NewsView's feed items with the cached items for its feed code, copying them in order.
 * It then notifies the adapter so the list redraws.
 */
package com.pelnobex.campusm.fragment;

import java.util.ArrayList;

final class NewsFeedRefresher implements Runnable {
    final NewsView newsView;

    NewsFeedRefresher(NewsView newsView) {
        this.newsView = newsView;
    }

    @Override
    public final void run() {
        ArrayList feedCacheItems = this.newsView.app.dh.getFeedCacheItems(this.newsView.feedCode);
        this.newsView.feedItems.clear();
        for (int i = 0; i < feedCacheItems.size(); i++) {
            this.newsView.feedItems.add(feedCacheItems.get(i));
        }
        this.newsView.newsFeedAdapter.notifyDataSetChanged();
    }
}
