/*
 * Hosts the news screen and switches one child slot, R.id.fvList, between a NewsList in normal
 * mode and a NewsManager in edit mode. The editing flag decides which child onResume shows and
 * whether the edit menu item is visible. enterEditMode and exitEditMode flip that flag, swap the
 * child, and set or reset the activity's done/discard action bar. The title and editing flag
 * survive recreation through the saved instance state.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

public class News
  extends Fragment {

  private View contentView;
  private String title;
  /**
   * True while the NewsManager child is shown; saved under isEditing and restored in onCreateView.
   */
  private boolean editing = false;
  private NewsList listFragment;
  private NewsManager managerFragment;


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    inflater.inflate(R.menu.news_manage, menu);
    MenuItem item = menu.findItem(R.id.action_edit);

    
	  // In edit mode the edit item is hidden; otherwise its click goes to MenuItemActionListener
	  // with code 1 and this fragment.
	  if (this.editing == true) {
        item.setVisible(false);
      } 
      else {
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItemActionListener(1, this));
      }
      super.onCreateOptionsMenu(menu, inflater);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);
    contentView = inflater.inflate(R.layout.fragment_news, null);
    
	  // The title comes from saved state first (which also restores editing), then the desc
	  // argument, else an empty string. Saved state without a title key leaves title null.
	  if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("title")) {
        this.title = savedInstanceState.getString("title");
      }
      this.editing = savedInstanceState.getBoolean("isEditing", false);
    } 
    else if (this.getArguments() != null) {
      this.title = getArguments().getString("desc");
    } 
    else {
      this.title = "";
    }
    // Children are created once and reused when the view is recreated, so the list keeps the title
    // it was first given.
    if (listFragment == null) {
      Bundle args = new Bundle();
      args.putString("title", this.title);
      listFragment = new NewsList();
      listFragment.setArguments(args);
    }
    if (managerFragment == null) {
      managerFragment = new NewsManager();
    }
    setHasOptionsMenu(true);
    return contentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {

    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    ((FragmentHolder)this.getActivity()).resetActionBar();
  }

  @Override
  public void onResume() {
    super.onResume();
    setTitle();
    
    // Resuming in edit mode installs the done/discard action bar again, because onPause reset it.
    if (this.editing == true) {
      showFragment(1);
      android.view.View.OnClickListener discardListener = new NewsClickListener(this, 0);
      android.view.View.OnClickListener doneListener = new NewsClickListener(this, 1);
      ((FragmentHolder)this.getActivity()).setDoneDiscardActionBar(doneListener, discardListener);
    } 
    else {
      showFragment(0);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("title", this.title);
    outState.putBoolean("isEditing", this.editing);
    super.onSaveInstanceState(outState);
  }

  public void setTitle() {
    ((FragmentHolder)this.getActivity()).setTitle(this.title);
  }

  /**
   * editing is set before showFragment, so the menu rebuilt after invalidation hides the edit
   * item.
   */
  static void enterEditMode(News news) {
    news.editing = true;
    news.showFragment(1);
    android.view.View.OnClickListener discardListener = new NewsClickListener(news, 0);
    android.view.View.OnClickListener doneListener = new NewsClickListener(news, 1);
    ((FragmentHolder)news.getActivity()).setDoneDiscardActionBar(doneListener, discardListener);
  }

  
  private void showFragment(int index) {
    FrameLayout fv = null;
    FragmentTransaction transaction = null;
    // fvEdit is hidden in both modes, and both children go into fvList.
    fv = (FrameLayout)contentView.findViewById( R.id.fvEdit );
    fv.setVisibility(View.GONE);
    // Index 0 shows the list; any other index shows the manager.
    if (index == 0) {

      try {
        transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fvList, listFragment);
        transaction.commit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    } 
    else {
      try {
        transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fvList, managerFragment);
        transaction.commit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    ((FragmentHolder)News.this.getActivity()).supportInvalidateOptionsMenu();
  }

  

  static void exitEditMode(News news) {
    
	FragmentHolder holder = (FragmentHolder)news.getActivity();
    // Resets the action bar, swaps back to the list, then clears editing so later resumes and menu
    // builds use list mode.
    holder.resetActionBar();
    
    news.showFragment(0);
    news.editing = false;
    
  }

}
