/*
 * Hosts a search screen. It puts a search field in the action bar, looks up local results as the
 * query changes and shows recent-search suggestions when the query is empty. Every task-starting
 * helper cancels the previous task of its kind and sets its interrupt flag before creating and
 * executing a new one. buildResults groups the rows it builds under headings in the shared results
 * list and posts a grid refresh through the handler. searchTerm and searchRestored carry a typed
 * query across recreation and resume, so suggestions are not reloaded over a restored query.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.localSearch.cmSearchResultData;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Search extends Fragment {

	public static final int DEFAULT_MODE = 0;
	
	ImageLoader il;
	String profileId;
	private View rootView;
	LayoutInflater inflater;
	TextView emptyView;
	LinearLayout suggestionsLayout;
	GridView grid;
	private ListView suggestionsList;
	private Handler handler;
	
	/**
	 * Holds SearchHeaderItem, SearchResultRowFactory and ProgressRowFactory objects. buildResults
	 * appends to it, and updateSearch clears it for an empty term.
	 */
	ArrayList results = new ArrayList();
	
	SearchSuggestionAdapter suggestionsAdapter;
	SearchAdapter resultsAdapter;
	
	int selectedPosition = -1;
	ActionBroker actionBroker;
	
	SearchView searchView;
	private MenuItem searchMenuItem;
	int currentPage = 1;
	String searchTerm = null;
	/**
	 * True when searchTerm came back from saved state or was still held on resume. While it is
	 * true, an empty query does not reload the history suggestions.
	 */
	boolean searchRestored = false;
	
	private DataHelper dataHelper;
	private SearchHistoryTask suggestionsTask;	
	private SearchTask localSearchTask;
	private SearchTask2 searchTask;
	
	/**
	 * Cleared in onPause and set again in onResume.
	 */
	boolean active = true;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
		
		inflater.inflate(R.menu.search_global, menu);
		
		
        //get the search menu item        
		searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        
        searchView.setQueryHint(DataHelper.getDatabaseString(getString(R.string.search_hint)));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setIconifiedByDefault(false);
      			
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchActionExpandListener(this));
		// Expands the item at once; with setIconifiedByDefault(false) the field shows open instead
		// of as an icon.
		MenuItemCompat.expandActionView(searchMenuItem);
		
		// A restored term is put back without submitting (false), and the suggestions panel is
		// hidden so it does not cover that term's results.
		if(searchTerm!=null){
			searchView.setQuery(searchTerm, false);
			suggestionsLayout.setVisibility(View.GONE);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_search, null);
		
		// getDimension returns pixels as a float; the cast truncates, so 47.9 becomes 47.
		int touchSize = (int) getResources().getDimension(R.dimen.min_touch_area);

	    il = new ImageLoader(getActivity(), touchSize);
		handler = new Handler();
		dataHelper = new DataHelper(getActivity());
		profileId = ((cmApp)getActivity().getApplication()).profileId;
		
		actionBroker = new ActionBroker(getActivity());
		
		emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
		emptyView.setText(DataHelper.getDatabaseString(getResources().getString(R.string.search_initial_empty)));
					
		grid = (GridView)rootView.findViewById(R.id.gvItems);	
		resultsAdapter = new SearchAdapter(this);
		grid.setAdapter(resultsAdapter);
		grid.setOnItemClickListener(new SearchItemClickListener(this));
		
		suggestionsLayout = (LinearLayout) rootView.findViewById(R.id.llSuggestions);
		suggestionsList = (ListView) rootView.findViewById(R.id.lvList);
		suggestionsAdapter = new SearchSuggestionAdapter(this);
		suggestionsList.setAdapter(suggestionsAdapter);	
		suggestionsList.setOnItemClickListener(new FragmentItemClickListener(7, this));
		rootView.findViewById(R.id.vDismiss).setOnClickListener(new ActionClickListener(this, 3));
		
		profileId = ((cmApp)getActivity().getApplication()).profileId;
		
		// Only a recreated fragment carries a bundle, and the key exists only if
		// onSaveInstanceState saw text in the field.
		if (savedInstanceState != null){
			//fragment is being recreated, retrieve the saved search term
			if(savedInstanceState.containsKey("searchTerm")){
				searchTerm = savedInstanceState.getString("searchTerm");
				searchRestored = true;
			}			
		}
		
		// Requested after suggestionsLayout is bound, because onCreateOptionsMenu hides it when a
		// term was restored.
		setHasOptionsMenu(true);
		
		//add page hit to insight
		((cmApp)getActivity().getApplication()).addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Search");
		return  rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();

		try {

			// searchMenuItem stays null until the options menu is built. The catch keeps a pause
			// before that point from crashing.
			active = false;

			MenuItemCompat.collapseActionView(searchMenuItem);

		} catch (Exception ex){
			
			ex.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		active = true;

		// A term still held on resume counts as restored, so the next empty-query callback keeps
		// the current view instead of loading history.
		if(searchTerm != null){

			searchRestored = true;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle){
		
		//save the search term while a query is entered
		if(searchView != null && !searchView.getQuery().toString()
				.equals("")){
		
			bundle.putString("searchTerm", searchTerm);
		}
		
		super.onSaveInstanceState(bundle);
	}

	/**
	 * The interrupt flag stops the old task's loop between steps even if it is already past its
	 * cancellation check. A new task object is built for each call.
	 */
	final void loadSuggestions(){
		
		if (suggestionsTask != null){
			suggestionsTask.cancel(true);
			suggestionsTask.interruptHandler.interrupted = true;
		}
		
		suggestionsTask = new SearchHistoryTask(this);
		suggestionsTask.execute();
    }
	
	/**
	 * Same cancel-then-replace pattern as loadSuggestions, applied to the SearchTask2 slot.
	 */
	static void startSearch(Search fragment, String term){
		
		if (fragment.searchTask != null){
			
			fragment.searchTask.cancel(true);
			fragment.searchTask.interruptHandler.interrupted = true;
		}
		
		fragment.searchTask = new SearchTask2(fragment);
		fragment.searchTask.execute(term);
	}
	
	/**
	 * The first change after a restore keeps the restored term's results; later changes look up
	 * suggestions again.
	 */
	static void search(Search fragment){
		fragment.searchRestored = false;
	}
	
	static void updateSearch(Search fragment, String term){
		
		// Once any query change arrives, the empty-state text switches from the initial prompt to
		// the no-results message.
		fragment.emptyView.setText(DataHelper.getDatabaseString(fragment.getString(R.string.lp_no_results_found)));
		
		if (fragment.localSearchTask != null){
			fragment.localSearchTask.cancel(true);
			fragment.localSearchTask.interruptHandler.interrupted = true;
		}
		
		// An empty query clears the grid and, unless the term was restored, shows search history.
		// Any other text starts a fresh local search.
		if(term.equals("")){
			
			//if we havent restored, show recent search history
			if(!fragment.searchRestored){
				fragment.loadSuggestions();
			}

			fragment.results.clear();
			fragment.resultsAdapter.notifyDataSetInvalidated();
		} else {
		
			fragment.localSearchTask = new SearchTask(fragment);
			fragment.localSearchTask.execute(term);
		}
	}
	
	/**
	 * Runs on the UI thread (SearchTask.onProgressUpdate); it fills fragment.results and posts the refresh to the handler.
	 */
	static void buildResults(Search fragment, ArrayList results, cmSearchManager.InterruptHandler int_h){
		
		//remove any progress results
		for(int i=0;i<fragment.results.size();i++){ 
			
			// Drops the spinner row left by an earlier pass, so only the row appended at the end
			// remains.
			if(fragment.results.get(i) instanceof ProgressRowFactory){
				
				fragment.results.remove(i);
			}
		}

		// Consecutive items that share an identifier share one heading. For example, two locations
		// in a row give one "Locations" header followed by two rows, because the second item's
		// heading is blanked. iconURL and headingName survive between iterations, so an icon set
		// for one item is kept for later ones unless a menu or location branch replaces it.
		String prevIdentifier= "";
		String identifier = "";
		
		String iconURL = "";
		String headingName = "";
		
		if(results != null){
		
			for (int i=0; i< results.size(); i++){
				
				cmSearchResultData item = (cmSearchResultData) results.get(i);
				
				// Checked before any database lookup, so an interrupted pass stops without adding
				// more rows.
				if (int_h.interrupted) {
					
					break;
				}
			
				// menu option
				if (item.getDataType() ==  0){
					
					headingName = DataHelper.getDatabaseString(fragment.getContext(), R.string.lp_menu_options); 
					identifier = "_MENUITEM";
				} else {
					
					identifier = "";
				}
				
				// menu
				if (item.getDataType() ==  1){
				
					//get the menu object from db
					if (item.getMenuCode() != null && !item.getMenuCode().equals("")){
					
						// Menu results are grouped by the menu's code, and its description and
						// grid image become the heading.
						HashMap menuObj = fragment.dataHelper.getMenuItem(item.getMenuCode());
						
						if(menuObj != null){
						
							identifier = (String) menuObj.get("code");
							headingName = (String) menuObj.get("desc");	
							iconURL = (String) menuObj.get("gridImg");			
						}
					} else if (item.getParentId() != null){
						
						//get the menu item link for the menu obj
						HashMap itemObj = fragment.dataHelper.getItemByItemNo(fragment.profileId, item.getParentId());
						
						if(itemObj != null){
							
							// Items without a menu code are grouped under their parent item number
							// instead.
							identifier = item.getParentId();
							headingName = (String) itemObj.get("desc");
						}
					}
				} 
				
				// Falls back first to the item's own icon and then to its menu's grid image.
				// Menu-option results (type 0) get no icon here.
				if (iconURL == null || iconURL.equals("")){ 

					if (item.getDataType() !=  0){
					
						//use the icon url from the search result item
						iconURL = item.getIconURL();
						
						if ((iconURL == null || iconURL.equals("")) && (item.getMenuCode() != null && !item.getMenuCode().equals(""))){
						
							//use the grid image from the parent menu item
							HashMap menuObj = fragment.dataHelper.getMenuItem(item.getMenuCode());
							
							if(menuObj != null){
							
								iconURL = (String) menuObj.get("gridImg");						
							}
						}					
					}
				}
				
				// location
				if (item.getDataType() ==  2){
					
					headingName = DataHelper.getDatabaseString(fragment.getContext(), R.string.lp_locations);
					
					if (fragment.getActivity() != null){
						
						cmApp app = (cmApp) fragment.getActivity().getApplication();
						
						// Uses the grid image of the first app menu entry whose menuRefCode is
						// LOC.
						for (int m=0; m< app.menu.size(); m++){
							
							HashMap menu = (HashMap) app.menu.get(m);
							
							String targetRef = (String) menu.get("menuRefCode");
							
							if(targetRef.equals("LOC")){
								
								iconURL = (String) menu.get("gridImg");
								break;
							}
						}
					}
					
					identifier = "_LOCATION"; 	
				}
				
				// alert
				if (item.getDataType() ==  3){
					
					headingName = "Alerts";
					identifier = "_ALERT";

				}
				// resource
				if (item.getDataType() ==  4 || item.getDataType() ==  5){
					headingName = "My Files";
					identifier = "_RESOURCE";

				}
				
				// A menu entry with no "code" makes prevIdentifier null. The sentinel keeps the
				// following equalsIgnoreCase call from throwing.
				if (prevIdentifier == null){
					prevIdentifier = "______________PREVENTNULL";
				}
				
				Dbg.d("SEARCH", "Prev identifier: "+prevIdentifier+", curIdentifier: "+identifier);
				
				
				if(!prevIdentifier.equalsIgnoreCase(identifier)){
					
					prevIdentifier = identifier;
				} else {
					
					headingName ="";
				}
				
				// A menu or item with no "desc" leaves headingName null, and no header is added.
				if(headingName != null){
					
					if(!headingName.equals("")){
						fragment.results.add(new SearchHeaderItem(fragment, headingName, iconURL));
					}
				}	
				
				// Checked again so a header is never followed by a row from an interrupted pass.
				if (int_h.interrupted) {
					
					break;
				}
				
				fragment.results.add(new SearchResultRowFactory(fragment, item));	
			}
		}
		
		// An interrupted pass adds no spinner and posts no refresh, leaving the display to the
		// task that replaced it.
		if (!int_h.interrupted) {
			
			//Add progress spinner for showing that there are more results
			fragment.results.add(new ProgressRowFactory(fragment));
			
			//Pass refresh to main UI thread
			fragment.handler.post(new SearchResultsRefreshRunnable(fragment));
		}
	}
	
	static void showSuggestions(Search fragment, ArrayList data) {

		// The adapter is refreshed even when data is null, before the panel's visibility is
		// decided.
		fragment.suggestionsAdapter.items = data;
		
		fragment.suggestionsAdapter.notifyDataSetInvalidated();
		
		if(data != null){
			
			if(data.size() > 0 ){
				
				// Fades in only when the panel is not already visible. Mode 0 runs once the 200 ms
				// fade ends.
				if (fragment.suggestionsLayout.getVisibility() != View.VISIBLE){
					
					fragment.suggestionsLayout.animate().alpha(1f).setDuration(200);
					fragment.handler.postDelayed(new SearchProgressRunnable(fragment, 0), 200);
				}
			} else {
				
				// An empty history hides the panel at once, without animating.
				fragment.suggestionsLayout.setVisibility(View.GONE);
			}
		} else {
			
			fragment.suggestionsLayout.setVisibility(View.GONE);
		}
	}	
	
	static void hideSuggestions(Search fragment) {
		
		// Skips the fade when the panel is already gone. Mode 1 runs after the 200 ms fade-out.
		if (fragment.suggestionsLayout.getVisibility() != View.GONE){
			
			fragment.suggestionsLayout.animate().alpha(0f).setDuration(200);
			fragment.handler.postDelayed(new SearchProgressRunnable(fragment, 1), 200);
		}
	}
	
}
