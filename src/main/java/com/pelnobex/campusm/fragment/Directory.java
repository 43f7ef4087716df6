/*
 * Searches a people directory and shows matches in a grid, with a search box in the action bar.
 * startSearch runs a DirectoryClearRunnable on a background thread when online. runSearch sends
 * the query through one of three paths chosen from the "DIRSEARCH" service details: an SSO helper,
 * a CMAUTH helper, or a directorySearch request built here with stored credentials and sent
 * through ServiceConnect. Matches reach the screen through postResults, which refills the list the
 * adapter wraps on the handler's thread. updateResultsRunnable is posted after most outcomes of a
 * direct search. The handler, the results list and searchQuery are shared between the UI and the
 * search threads.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.directory.DirectoryListAdapter;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.util.CMAUTHWebServiceHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.SSOWebServiceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class Directory extends Fragment implements Serializable
{
  /**
   * Sent as the maxList element of each direct search request.
   */
  public static final String MAX_LIST = "50";

  private static final long serialVersionUID = 1L;

  cmApp app;

  private View rootView;

  Handler handler;

  String searchQuery = "";

  private Runnable searchRunnable;

  /**
   * Filled in place by postResults because the adapter wraps this exact list.
   */
  ArrayList results = new ArrayList();

  DirectoryListAdapter adapter;

  private GridView gridView;

  TextView noticeView;

  ProgressBar progressBar;

  SearchManager searchManager;

  ProgressDialog progressDialog = null;

  boolean hasResults = false;

  DirectorySearchTask searchTask;

  private HashMap credentials;

  String desc;
  
  /**
   * Posted after a direct search finishes, fails or needs a password prompt.
   */
  Runnable updateResultsRunnable = new NoResultsUpdater(Directory.this);

  static void clearProgressDialog(Directory directory)
  {
    directory.progressDialog = null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);    
  }

  @Override
  public void onCreateOptionsMenu(Menu inMenu, MenuInflater menuInflater)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    menuInflater.inflate(R.menu.generic_search, inMenu);
    
    // retrieve the MenuItem that wraps your action provider 
    MenuItem searchItem = inMenu.findItem(R.id.action_search);
    
    // retrieve the actual SearchView 
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    
    searchView.setQueryHint(DataHelper.getDatabaseString(getString(R.string.lp_search)));
    SearchView.OnQueryTextListener searchQueryListener = new DirectorySearchQueryListener(Directory.this);
    searchView.setOnQueryTextListener(searchQueryListener);
    // The search box opens expanded as soon as the menu is built.
    MenuItemCompat.expandActionView(searchItem);
    
    if (searchQuery != null || !searchQuery.equals(""))
    {
      // Restores the last query into the box without submitting it.
      searchView.setQuery(searchQuery, false);
    }

    super.onCreateOptionsMenu(inMenu, menuInflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflater.inflate(R.layout.fragment_directory,null);
    handler = new Handler();
    
    app = (cmApp) getActivity().getApplication();
    
    String title;
    // The title comes from the desc argument when present, otherwise it is empty. The same string
    // is sent as the page hit below.
    if (getArguments() != null && getArguments().containsKey("desc"))
    {
      title = getArguments().getString("desc");
    }
    else
    {
      title = "";
    }

    ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(title);

    gridView = (GridView) rootView.findViewById(R.id.gvItems);
    
    searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    DirectorySearchCancelListener dirSearchCancelListener = new DirectorySearchCancelListener(Directory.this);
    // Cancelling the system search goes to DirectorySearchCancelListener.
    searchManager.setOnCancelListener(dirSearchCancelListener);
    
    // The adapter keeps a reference to results, which later searches clear and refill.
    adapter = new DirectoryListAdapter(getActivity(), R.layout.listitem_directory, results);
    gridView.setAdapter(adapter);

    gridView.setOnItemClickListener(new FragmentItemClickListener(1,Directory.this));

    progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

    noticeView = (TextView) rootView.findViewById(R.id.tvNotice);
    noticeView.setText(DataHelper.getDatabaseString(getString(R.string.lp_enterSearchTerm)));
    
    searchTask = new DirectorySearchTask(Directory.this);

    Dbg.d("Directory: onItemClick", "Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + title);
    app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, title);
    
    return rootView;
  }

  final void startSearch()
  {
    // Offline searches are refused with a toast, and nothing is cleared or sent.
    if (NetworkHelper.isNetworkConnected(getActivity()))
    {
      searchRunnable = new DirectoryClearRunnable(Directory.this);
      // Passing a name gives the background search thread a recognisable name; the null group puts
      // it in the caller's thread group.
      Thread thread = new Thread(null, searchRunnable, "DirectorySearchBackground");
      thread.start();
    }
    else
    {
      Toast.makeText(getActivity(), "You must be online to search the directory",
          Toast.LENGTH_LONG).show();
    }

  }

  public void doDialogReturn()
  {    
    // Reruns startSearch, including its online check.
    startSearch();    
  }

  static void startSearchTask(Directory directory)
  {
    // A fresh task is made for each search because an AsyncTask instance can be executed only
    // once.
    directory.searchTask = new DirectorySearchTask(directory);
    // The thread pool executor lets this task run alongside other AsyncTasks instead of queuing
    // behind them on the default serial executor.
    directory.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /** Replaces the shown results with a reply's, on the UI thread. */
  static void postResults(final Directory directory, final ArrayList found)
  {
    directory.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // Mutates the list the adapter holds rather than replacing it, then tells the adapter to
        // redraw.
        directory.results.clear();
        directory.results.addAll(found);
        directory.adapter.notifyDataSetChanged();
      }
    });
  }

  static void runSearch(Directory directory,
      cmSearchManager.InterruptHandler ih)
  {
    HashMap<String, String> serviceDetails = directory.app.getDetailsForService("DIRSEARCH");
    
    // An ssoHost entry takes precedence over accessType. The SSO and CMAUTH helpers deliver their
    // replies to their own listeners instead of through this method.
    if (serviceDetails.containsKey("ssoHost"))
    {
      SSOWebServiceHelper ssoWebServiceHelper = new SSOWebServiceHelper(new WebAppHolder(directory),directory.getActivity());
      ssoWebServiceHelper.callSSOGetDirectoryList(directory.searchQuery, "DIRSEARCH");
    }
    else
    {
      if(serviceDetails.containsKey("accessType") && serviceDetails.get("accessType").equals("CMAUTH"))
      {
        CMAUTHWebServiceHelper cmAUTHWebServiceHelper = new CMAUTHWebServiceHelper(new DirectoryResponseListener(directory,serviceDetails), directory.getActivity());
        cmAUTHWebServiceHelper.callCMAUTHGetDirectoryList(directory.searchQuery, "DIRSEARCH");
        return;
      }
      
      if(ih == null)
      {
        // A missing interrupt handler is replaced by a new one, so the later interrupted checks
        // need no null test.
        ih = new cmSearchManager.InterruptHandler();
      }
      
      // A null or empty query ends the search with nothing posted, leaving the current results.
      if(directory.searchQuery == null || directory.searchQuery.equals("")) return;

      boolean interrupted = ih.interrupted;
      if(interrupted) return;
      
      // Read on every search, so credentials entered at the password prompt are used next time.
      directory.credentials = directory.app.getCredentialsForService("DIRSEARCH");
      // Without credentials the password prompt and the results update are queued, and no request
      // is sent.
      if(directory.credentials == null)
      {                            
        directory.handler.post(new DirectoryPasswordPromptRunnable(directory));
        directory.handler.post(directory.updateResultsRunnable);
      }
      else if (interrupted)
      {
        return;
      }
      else
      {  
        try
        {
          ServiceConnect serviceConnect = new ServiceConnect();
          Document dom4jpayload = DocumentHelper.createDocument();
          // The request is a directorySearch element in the campusm namespace, with username,
          // password, maxList and searchPerson children.
          Namespace namespace =
              new Namespace("",
                  "http://campusm.gw.com/campusm");
  
          QName qname = new QName("directorySearch", namespace);
          Element e1 = dom4jpayload.addElement(qname);
          NetworkHelper.createdom4jElementWithContent(e1, "username", (String) directory.credentials.get("username"));
          NetworkHelper.createdom4jElementWithContent(e1, "password", (String) directory.credentials.get("password"));
          NetworkHelper.createdom4jElementWithContent(e1, "maxList", MAX_LIST);
          NetworkHelper.createdom4jElementWithContent(e1, "searchPerson", directory.searchQuery);
          serviceConnect.app = directory.app;
          serviceConnect.dom4jpayload = dom4jpayload;
          serviceConnect.proxyAddress = serviceDetails.get("proxyAddress");
          serviceConnect.proxyKey = serviceDetails.get("proxyKey");
          serviceConnect.proxyUrl = serviceDetails.get("proxyUrl");
          serviceConnect.uniProxy = true;
          
          // Basic authentication is set only when both authUser and authPass are present; one
          // alone is ignored.
          if (serviceDetails.get("authUser") != null && serviceDetails.get("authPass") != null)
          {
            serviceConnect.basicAuthUser = serviceDetails.get("authUser");
            serviceConnect.basicAuthPassword = serviceDetails.get("authPass");
          }
          
          // A non-empty serviceURL wins. Otherwise "/directorySearch" is appended to the default
          // baseURL, so a baseURL of B sends to B/directorySearch.
          if(serviceDetails.containsKey("serviceURL") && !serviceDetails.get("serviceURL").equals(""))
          {
            serviceConnect.url = serviceDetails.get("serviceURL");
          }
          else
          {
            serviceConnect.url = directory.app.defaults.getProperty("baseURL") + "/directorySearch";
          }
            
          HashMap outVals = serviceConnect.callService();        
        // A fault is only logged; no results or error text are posted, though the update runnable
        // below still is.
        if(outVals.get("faultstring")!=null){
                    Dbg.e("DIRECTORY","Error: "+(String)outVals.get("faultstring"));
        }
        else{
                    // A returnStatus entry is treated as a service error, and its desc is handed
                    // to DirectoryErrorRunnable on the handler.
                    if(outVals.get("returnStatus")!=null) {
                        HashMap returnStatus = (HashMap)outVals.get("returnStatus");
                        final String desc = (String)returnStatus.get("desc");
                        directory.handler.post(new DirectoryErrorRunnable(directory,desc));
                    }
                    else
                    {
                        HashMap thisOne = (HashMap)outVals.get("directorySearchResponse");
      
                        // A reply without people leaves the current results untouched.
                        if(thisOne.get("people")!=null){
                                final ArrayList found = new ArrayList();
                                // A list of people is copied one entry at a time, while a map is
                                // unwrapped through its person key into a single entry. For
                                // example, a three-item list yields three results and a map yields
                                // one.
                                if(thisOne.get("people") instanceof ArrayList){
                                                ArrayList peopleList = (ArrayList)(thisOne.get("people"));
      
                                                for(int i=0;i<peopleList.size();i++){
                                                            found.add(peopleList.get(i));
                                                }
                                }
                                else
                                {
                                                if(thisOne.get("people") instanceof HashMap){
                                                                 HashMap person=(HashMap)thisOne.get("people");
                                                                 found.add(person.get("person"));
                                                }
                                }
                                postResults(directory, found);
                            }
                    }         
        }    
        // Skipped when the interrupt flag was set during the call.
        if(!ih.interrupted)
          directory.handler.post(directory.updateResultsRunnable);
      }
      catch(Exception e)
      {
        // Any failure, including a reply without directorySearchResponse, still posts the update
        // runnable, whatever the interrupt flag says.
        e.printStackTrace();   
        directory.handler.post(directory.updateResultsRunnable);
      }
        }
    }    
  }

  @Override
  public void onResume()
  {
    super.onResume();
    
    // Results kept from an earlier search are redrawn and flagged when the fragment returns.
    if(results.size()>0)
    {
      Dbg.d("DIRECTORY","Resumed with search results!");
      hasResults = true;
      adapter.notifyDataSetChanged();        
    }      
        
    // Enables the options menu, so onCreateOptionsMenu builds the search box and restores
    // searchQuery.
    setHasOptionsMenu(true);        
  }
}
