/*
 * Runs a location search for the fragment's map code off the UI thread and turns the flat results
 * into a sectioned list for the search adapter. onPreExecute makes a fresh interrupt handler and
 * shows the progress bar. doInBackground passes that handler to cmSearchManager.doSearchOnLocation
 * and inserts the headers. onPostExecute installs the results unless interrupt() was called in the
 * meantime, and hides the progress bar in every case.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.localSearch.cmSearchResultData;

import java.util.ArrayList;

final class CatalogSearchTask extends AsyncTask
{
  final CatalogListFragment fragment;
  
  CatalogSearchTask(CatalogListFragment fragment){
    this.fragment=fragment;}
  
  /**
   * Recreated in onPreExecute; interrupt() sets its flag so that onPostExecute drops results that
   * have gone stale.
   */
  private cmSearchManager.InterruptHandler interruptHandler;
  public final void interrupt(){
    interruptHandler.interrupted=true;}
  
  @Override
  protected final Object doInBackground(Object[] p1)
  {
    String text=((String[])p1)[0];
    CatalogListFragment catalogListFragment=fragment;


    ArrayList<cmSearchResultData> list=cmSearchManager.doSearchOnLocation(text, catalogListFragment.getActivity(),catalogListFragment.code,interruptHandler,true);
    ArrayList searchResults=new ArrayList<>();

    String currentSection="";

    // insert a header item whenever the section title changes
    for (cmSearchResultData result : list)
    {
      // For results titled A, A, B the output is Header A, item, item, Header B, item; a header is
      // added only when the title differs from the previous one.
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
       CatalogListFragment localFragment=fragment;
        // An interrupted task leaves the fragment's results untouched and only hides the progress
        // bar.
        if (!intrpt)
        {
          localFragment.searchResults=result;
          localFragment.searchAdapter.setData(localFragment.searchResults);
          localFragment.searchAdapter.notifyDataSetChanged();
                        
          if (fragment.searchResults.size()==0)
          {
            
             fragment.emptyView.setVisibility(View.VISIBLE); 
            
          }
          else
          {
            fragment.emptyView.setVisibility(View.GONE);
            // Restores a saved scroll position; position 0 needs no call.
            if (fragment.firstVisiblePosition > 0)
              fragment.listView.setSelection(fragment.firstVisiblePosition);
              
          }
        }
        fragment.progressBar.setVisibility(View.GONE);
      }
  
      @Override
      protected final void onPreExecute()
      {
        super.onPreExecute();

        // A new handler for each run means an interrupt flagged on an earlier task does not affect
        // this one.
        interruptHandler=new cmSearchManager.InterruptHandler();
        fragment.progressBar.setVisibility(View.VISIBLE);
      }
  
  }
