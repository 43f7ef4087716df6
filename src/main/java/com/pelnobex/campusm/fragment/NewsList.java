/*
 * Shows the user's subscribed feeds from cmApp.feeds in a DragSortListView that starts with
 * dragging off, adds a reorder menu item, and records a page hit with the title. The adapter is
 * rebuilt from app.feeds on every resume, so changes made while the fragment was away show up when
 * it returns. While dragging is enabled, enableDoneAction installs a done action bar.
 */
package com.pelnobex.campusm.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortListView;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.news.NewsListAdapter;

import java.util.HashMap;

public class NewsList
  extends Fragment {

  private String title = "";
  DragSortListView listView;
  NewsListAdapter adapter; 
  private View rootView;
  cmApp app;
  /**
   * Item clicks go through FragmentItemClickListener, created with char code 5 and this fragment.
   */
  private android.widget.AdapterView.OnItemClickListener itemClickListener = new FragmentItemClickListener('\005',(this));


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  inflater.inflate(R.menu.news_feeds, menu);   
	  MenuItem order = menu.findItem(R.id.action_order);
	  order.setOnMenuItemClickListener(new MenuItemActionListener(2, this));
	 super.onCreateOptionsMenu(menu, inflater);
}

  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    app = (cmApp)getActivity().getApplication();
    rootView = inflater.inflate(R.layout.fragment_news_list, null);
    // Arguments take priority over saved state: when arguments exist, a saved title is ignored,
    // and a missing title key keeps the empty default.
    if (this.getArguments() != null) {
      if (this.getArguments().containsKey("title")) {
        title = this.getArguments().getString("title");
      }
    } 
    else if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("title")) {
        this.title = savedInstanceState.getString("title");
      }
    }
    
    
    listView = (DragSortListView) rootView.findViewById(R.id.list);
    // Dragging starts disabled; drops are handled by NewsListDropListener with this fragment.
    listView.setDragEnabled(false);
    listView.setDropListener(new NewsListDropListener(this));
    Dbg.d("NewsList:drop","Sending a hit to insight with this hit type:"+app.INSIGHT_HIT_PAGE+"and desc: " +this.title);
    app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, this.title);
    setHasOptionsMenu(true);
    return rootView;    
  }

	@Override
	public void onResume() {
	  super.onResume();
	  app = (cmApp)getActivity().getApplication();
	  // A new adapter is built over app.feeds on each resume, so the list reflects the current
	  // subscriptions.
	  adapter = new NewsListAdapter(getActivity(),//context
			R.layout.listitem_newsfeed,//layout of the row
			getActivity(),
			app.feeds);//ArrayList to get items from
	  listView.setAdapter(adapter);
	  listView.setOnItemClickListener(itemClickListener);
	  if (adapter != null) {
		  adapter.notifyDataSetInvalidated();
	  }
	  // If dragging is still enabled, the done action bar is installed again after resume.
	  if(listView.isDragEnabled()){
		  if(getActivity() != null){
			  enableDoneAction(this);
		  }
	  }
	  try {
		  if (this.title != null) {
			  ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(this.title);
		  } 
	  }
	  catch (Exception e) {
		  e.printStackTrace();
	  }
	} 

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("title", this.title);
    super.onSaveInstanceState(outState);
  }

  
  /**
   * The done button is handled by ActionClickListener with code 1 on this list; nothing happens if
   * the fragment is not attached to an activity.
   */
  static void enableDoneAction(NewsList newsList) {
	  if(newsList.getActivity() != null){
		  ((FragmentHolder)newsList.getActivity()).setDoneActionBar(new ActionClickListener(newsList, 1));
	  }
  }
  
  /**
   * Adds and then removes the same one-entry map through the adapter; adapter exists only after
   * onResume has run.
   */
  static void testAdapterAddRemove(NewsList newsList) {
    HashMap map = new HashMap<>();
    map.put("code", "lol");
    newsList.adapter.add(map);
    newsList.adapter.remove(map);
  }

}
