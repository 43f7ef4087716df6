/*
 * Searches locations across all maps off the UI thread, passing an empty map code to
 * cmSearchManager.doSearchOnLocation, and groups the results under section headers for the search
 * adapter. onPreExecute makes a fresh interrupt handler and shows the progress bar. onPostExecute
 * installs the results unless that handler was flagged, and hides the progress bar in every case.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.AsyncTask;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.localSearch.cmSearchResultData;

import java.util.ArrayList;

final class MapSearchTask extends AsyncTask
{
final MapListFragment fragment;
 /**
  * Package-visible and replaced in onPreExecute; flagging it makes onPostExecute discard this
  * task's results.
  */
 cmSearchManager.InterruptHandler interruptHandler=null;
	
 MapSearchTask(MapListFragment fragment){
    this.fragment=fragment;}
    
  @Override
  protected final Object doInBackground(Object[] p1)
  {
    String text=((String[])p1)[0];
    
    FragmentActivity activity=fragment.getActivity();
    cmSearchManager.InterruptHandler interruptHandler=this.interruptHandler;
    String currentSection="";
    


    ArrayList<cmSearchResultData> list=cmSearchManager.doSearchOnLocation(text, activity,"",interruptHandler,true);
    ArrayList searchResults=new ArrayList<>();

      // insert a header item whenever the section title changes
      for (cmSearchResultData result : list)
      {
        // Consecutive results with the same section title share one header; titles A, A, B give
        // Header A, item, item, Header B, item.
        if (!result.getSectionTitle().equals(currentSection))
        {
    
          searchResults.add(new MapSearchAdapter.HeaderItem(result.getSectionTitle()));
          currentSection=result.getSectionTitle();
        }
        searchResults.add(new MapSearchAdapter.ListItem(result));
      }
    
    return searchResults;
  }
  
  @Override
  protected final void onPostExecute(Object p1)
  {
    ArrayList result=(ArrayList)p1;
    super.onPostExecute(result);
    

      
     boolean intrpt=interruptHandler.interrupted;
       MapListFragment localFragment=fragment;
        if (!intrpt)
        {
          localFragment.searchResults=result;
          localFragment.searchAdapter.setData(localFragment.searchResults);
          localFragment.searchAdapter.notifyDataSetChanged();
                
          if (fragment.searchResults.size()==0)
          {
            // With no results, the empty view shows only while the search field is expanded, so a
            // collapsed search leaves the list without the empty message.
            if (MenuItemCompat.isActionViewExpanded(fragment.searchItem))
              fragment.emptyView.setVisibility(View.VISIBLE); 
            else
              fragment.emptyView.setVisibility(View.GONE); 
          }
          else
          {
            fragment.emptyView.setVisibility(View.GONE);
            // Restores the saved scroll position; 0 needs no call.
            if (fragment.savedScrollPos > 0)
              fragment.listView.setSelection(fragment.savedScrollPos);
          // showSearchResults runs only when there is at least one result.
          MapListFragment.showSearchResults(fragment);
              
          }
        }
        fragment.progressBar.setVisibility(View.GONE); 
    
  }
  
  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    interruptHandler=new cmSearchManager.InterruptHandler();
    fragment.progressBar.setVisibility(View.VISIBLE);
  }
  
  }
