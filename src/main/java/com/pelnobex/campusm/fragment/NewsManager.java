/*
 * Lets the user choose which news feeds to follow. It turns cmApp.availableFeeds into a flat list
 * of category headers and feed rows, shows them through NewsAddListAdapter, and on a click adds or
 * removes that feed in cmApp.feeds. When online and the catalogue is missing or older than app
 * startup, it fetches the catalogue on a background thread, normalizes it and posts back to the UI
 * handler. When offline with no catalogue, it posts an online-required dialog instead.
 * normalizeAvailableFeeds must run before refreshList, which casts each category's feeds entry to
 * an ArrayList.
 */
package com.pelnobex.campusm.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NewsManager
  extends Fragment {

  private View rootView;
  cmApp app;
  ProgressBar progressBar;
  ImageLoader imageLoader;
  NewsAddListAdapter addListAdapter;
  /**
   * List shared with addListAdapter; holds HeaderListItem and FeedItem rows, and refreshList
   * clears and refills it.
   */
  private ArrayList items = new ArrayList();
  private Handler handler;
  private ListView listView;
  private Runnable backgroundTask;


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    NewsItemClickListener listitemClickListener;
    rootView = inflater.inflate(R.layout.fragment_news_manager, null);
    app = (cmApp)getActivity().getApplication();
    // Runs before refreshList so that availableFeeds is non-null and every category's feeds value
    // is a list.
    this.normalizeAvailableFeeds();
    handler = new Handler();
    progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
    imageLoader = new ImageLoader(getActivity(), 50);
    addListAdapter = new NewsAddListAdapter(getActivity(), 0, items);
    listitemClickListener = new NewsItemClickListener(this);
    listView = (ListView) rootView.findViewById(R.id.list);
    listView.setAdapter(addListAdapter);
    listView.setOnItemClickListener(listitemClickListener);
    this.refreshList();
    // Fetches when connected and the catalogue is absent or its last-update time is earlier than
    // startupTime; the cached rows built by refreshList stay on screen while the fetch runs.
    if (NetworkHelper.isNetworkConnected(getActivity()) == true && (app.availableFeeds == null || app.availableFeedsLUD < app.startupTime)) {
      progressBar.setVisibility(View.VISIBLE);
      this.backgroundTask = (new NewsUpdateRunnable(this, 0));
      new Thread(null, backgroundTask, "AvailableNewsBackground").start();
    } 
    else if (NetworkHelper.isNetworkConnected(getActivity()) == false && app.availableFeedsLUD <= 0) {
      handler.post(new OnlineRequiredDialogRunnable(this));
    }
    app.addHitToInsight(app.INSIGHT_HIT_PAGE, "News Manager");
    setHasOptionsMenu(false);
    return rootView;
  }

  /**
   * Builds one header per category followed by that category's feeds in order. For example,
   * category A with 2 feeds and B with 1 gives H(A), F, F, H(B), F. It notifies the adapter, so it
   * belongs on the UI thread.
   */
  final void refreshList() {
    
    int ii = 0;
    HashMap category;
    HeaderListItem header;
    FeedItem feedItem;
    
    items.clear();
    ArrayList feeds;
    for (ii = 0; ii < app.availableFeeds.size(); ii++) {
      category = (HashMap)app.availableFeeds.get(ii);
      header = new HeaderListItem(this, (String)category.get("desc"));
      items.add(header);
      feeds = (ArrayList)category.get("feeds");
      for (Iterator iterator = feeds .iterator(); iterator.hasNext();) {
        Object obj = iterator.next();
        feedItem = new FeedItem(this, (HashMap)obj);
        items.add(feedItem);
      }
    }
    addListAdapter.notifyDataSetInvalidated();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  

  /**
   * Runs on the background thread. The catalogue is normalized only when the fetch reports
   * success, and NewsUpdateRunnable code 1 is posted to the UI handler in both cases.
   */
  static void loadFeeds(NewsManager manager) {
    if (manager.app.getAvailableFeeds(manager.getActivity()) == true) {
      manager.normalizeAvailableFeeds();
    }
    manager.handler.post(new NewsUpdateRunnable(manager, 1));
  }

  /**
   * Makes each category's feeds value an ArrayList. A HashMap becomes a one-element list holding
   * its feed entry (or, failing that, its HashMap entry), or an empty list if it has neither key.
   * Any other non-list value becomes an empty list, and a null catalogue becomes an empty list.
   */
  private void normalizeAvailableFeeds() {
    
	HashMap category;
    ArrayList feedItem;
    Object obj;
    
    if (app.availableFeeds != null) {
      for (int ii = 0; ii < app.availableFeeds.size(); ii++) {
        category = (HashMap)app.availableFeeds.get(ii);
        if ((category.get("feeds") instanceof HashMap)) {
          feedItem = new ArrayList();
          if (((HashMap)category.get("feeds")).containsKey("feed")) {
            obj = ((HashMap)category.get("feeds")).get("feed");
            feedItem.add(obj);
          } 
          else if (((HashMap)category.get("feeds")).containsKey("HashMap")) {
            obj = ((HashMap)category.get("feeds")).get("HashMap");
            feedItem.add(obj);
          }
          category.put("feeds", feedItem);
        } 
        else if (!(category.get("feeds") instanceof ArrayList)) {
          category.put("feeds", new ArrayList());
        }
      }
    } 
    else {
      app.availableFeeds = new ArrayList();
    }
  }

  /**
   * Adapter with two row types; each ListRowItem reports its own view type and builds its own row,
   * reusing convertView.
   */
  public class NewsAddListAdapter
    extends ArrayAdapter<ListRowItem> {

    private ArrayList items;
    public ImageLoader imageLoader;
    private LayoutInflater inflater = null;

    public NewsAddListAdapter(Context context, int textViewResourceId, ArrayList<ListRowItem> objects) {
      super(context, textViewResourceId, objects);
      this.items = objects;
      this.imageLoader = new ImageLoader(context, 50);
      inflater = (LayoutInflater)context.getSystemService( 
	                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // Counts the list given to the constructor, which is the same list that refreshList changes.
      return this.items.size();
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      ListRowItem item;

      item = (ListRowItem)this.items.get(position);
      return item.getViewType();
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
      ListRowItem item;

      
      item = (ListRowItem)this.items.get(position);
      return item.getView(inflater, convertView);
    }
  }

  /**
   * Matches by code: a subscribed feed with the same code is removed at its index, otherwise the
   * given map is appended. For example, toggling B in feeds [A, B] removes index 1. Every entry in
   * app.feeds needs a non-null code, or the equals call throws.
   */
  static void toggleFeed(NewsManager manager, HashMap feedItem) {
    
    int ii = 0;
    String feedCode = "";
    boolean isSelected = false;
    HashMap obj = null;
    
    feedCode = (String)feedItem.get("code");
    for (ii = 0; ii < manager.app.feeds.size(); ii++) {
      obj = (HashMap)manager.app.feeds.get(ii);
      if (obj.get("code").equals(feedCode)) {
        isSelected = true;
        break;
      }
    }
    if (isSelected == true) {
      manager.app.feeds.remove(ii);
    } 
    else {
      manager.app.feeds.add(feedItem);
    }

    

    // The update thread starts only when connected; offline, the change exists only in app.feeds.
    if (NetworkHelper.isNetworkConnected(manager.getActivity())) {
      NewsUpdateRunnable updateTask = new NewsUpdateRunnable(manager, 2);
   	  new Thread(null, updateTask, "DeleteAlertBackground").start();
    }

  }

}
