/*
 * Pull-to-refresh listener for the news screen. When a pull starts and no load is running, it
 * prepares the fragment for refresh, hides the separate loading progress bar and runs a new
 * NewsViewLoadTask.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

final class NewsViewRefreshListener implements PullToRefreshAttacher.OnRefreshListener
{
    final NewsView newsView;
    
    NewsViewRefreshListener(final NewsView newsView) {
        this.newsView = newsView;
    }
    
    @Override
    public final void onRefreshStarted(final View view) {
        // The isLoading check keeps a second pull from starting a parallel load task while one is
        // still running.
        if (!this.newsView.isLoading) {
            NewsView.prepareRefresh(this.newsView);
            this.newsView.loadingProgressBar.setVisibility(View.GONE);
            new NewsViewLoadTask(this.newsView).execute(new Void[0]);
        }
    }
}
