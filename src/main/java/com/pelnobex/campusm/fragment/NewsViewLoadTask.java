/*
 * AsyncTask that refreshes a NewsView feed. onPreExecute marks the view as loading and shows the
 * spinner only on the initial load. doInBackground downloads and parses the feed URL off the UI
 * thread. onPostExecute ends pull-to-refresh, redraws the list and scrolls to the top.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;

final class NewsViewLoadTask extends AsyncTask<Void, Void, Integer> {
  final NewsView newsView;
  
  NewsViewLoadTask( NewsView newsView ) {
    this.newsView = newsView;
  }

  @Override
  protected final Integer doInBackground( Void... params ) {
    this.newsView.doDownloadAndParse( this.newsView.feedUrl );
    return -1;
  }

  @Override
  protected final void onPostExecute( Integer result ) {
    // The UI updates are wrapped so a detached fragment with no activity cannot crash the
    // callback. isLoading is reset after the try, so it clears even when those updates fail.
    try {
      ( ( FragmentHolder )( this.newsView.getActivity() ) ).setPullToRefreshComplete();
      this.newsView.newsFeedAdapter.notifyDataSetChanged();
      this.newsView.loadingProgressBar.setVisibility( View.GONE );
      this.newsView.moveListToTop();
    } catch ( Exception e ) {
      e.printStackTrace();
    }

    this.newsView.isLoading = false;
    super.onPostExecute( result );
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    this.newsView.isLoading = true;
    if( this.newsView.initialLoad ) {
      this.newsView.loadingProgressBar.setVisibility( View.VISIBLE );
    }

  }
}
