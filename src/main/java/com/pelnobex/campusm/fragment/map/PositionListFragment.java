package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the locations of one category on one map, with a search filter and, for real-time
 * categories, notes that are refreshed in the background.
 */
public class PositionListFragment extends Fragment implements AdapterView.OnItemClickListener, IPcAvailableServiceListener{

	public static final String CATEGORY_ARG = "code";
	public static final String MAP_ARG = "mapCode";

	cmApp app;

	ListView listView;
	ProgressBar progressBar;
	ArrayList locations;
	ArrayList filteredLocations = new ArrayList();
	String mapCode;
	String categoryCode;
	private PositionListAdapter defaultAdapter;
	private SearchView searchView;
	SupportMenuItem searchMenuItem;
	private String description;

	boolean realTime = false;
	private PositionSearchTask searchTask;
	private String searchQuery = null;
	/**
	 * Stays -1 until onPause records a position while search is expanded; only values above zero
	 * are restored after a search.
	 */
	int firstVisiblePosition = -1;
	boolean searchExpanded = false;
	/**
	 * While true, search() ignores queries so a search cannot run before the list has loaded.
	 */
	boolean awaitingUpdate = false;

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

		//Inflate it
		inflater.inflate(R.menu.generic_search, menu);
		searchMenuItem = (SupportMenuItem) menu.findItem(R.id.action_search);

		//Get a reference to the search view
		searchView = (SearchView) SearchView.class.cast(MenuItemCompat.getActionView(searchMenuItem));

		//Setup the hint
		searchView.setQueryHint(DataHelper.getDatabaseString(this.getContext(),R.string.lp_search_in)+description);

		//Setup the query listener
		searchView.setOnQueryTextListener(new PositionQueryListener(this));

		//Setup the expand listener
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new PositionListActionExpandListener(this));

		//If we had a previous search query, repopulate it into the searchview without submitting it
		if((searchExpanded)&&(searchQuery!=null)&&(!searchQuery.equals(""))){
			// Expanding before setQuery matters: the query text is only shown once the action view
			// is open, and passing false keeps it from being resubmitted.
			MenuItemCompat.expandActionView(searchMenuItem);
			searchView.setQuery(searchQuery, false);
		}

		//super call
		super.onCreateOptionsMenu(menu, inflater);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so layout params from the container are not applied.
		View v = inflater.inflate(R.layout.fragment_position_list, null);

		//Need to set the description passed if present
		if((getArguments()!=null) && getArguments().containsKey("desc")) { description = getArguments().getString("desc"); }

		//Get a reference to the listviews
		listView = (ListView) v.findViewById(R.id.lvList);

		//Get a reference to the app
		app = (cmApp)getActivity().getApplication();

		//Get the map code & category code out of the bundle
		mapCode = (String) getArguments().get(MAP_ARG);
		// getArguments() is used without a null check here, so both map and category arguments are
		// required even though "desc" is optional.
		categoryCode = getArguments().getString(CATEGORY_ARG);

		//If we don't have a description, load from dataHelper
		if(description == null){
			// Falls back to the category row whose code matches categoryCode; rows without "code"
			// or "desc" are skipped and the first match wins.
			ArrayList<HashMap> mapCats = (ArrayList<HashMap>) (ArrayList) app.dh.getCats(mapCode, app.profileId);
			for(HashMap row : mapCats){
				if(row.containsKey("code")){
					String code = (String) row.get("code");
					if(code.equals(categoryCode) && row.containsKey("desc")) {
						description = (String) row.get("desc");
						break;
					}
				}
			}
		}

		//Get the progressbar
		progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);

		//Load from DB
		locations = app.dh.getLocsWithShowOnMap(mapCode, categoryCode, app.profileId);

		// Only the exact value "Y" turns on real-time mode; any other value, including an empty
		// one, leaves notes hidden.
		realTime = app.dh.getCatRT(mapCode, app.profileId, categoryCode).equals("Y");
		//Setup and assign adapter
		defaultAdapter=new PositionListAdapter(this,getActivity(), locations);
		listView.setAdapter(defaultAdapter);
		listView.setOnItemClickListener(this);
		
		//If this is a realtime list, then fire up a loading thread and attach the pulltorefresh listener
		if(realTime){
			// Notes are fetched off the UI thread; results come back through onSuccessfullUpdate.
			Thread pcServiceThread = new Thread(new PositionListLoader(this, 1));
			pcServiceThread.start();
			FragmentHolder fragmentHolder = (FragmentHolder)getActivity();
			fragmentHolder.addRefreshableViewToRefresher(listView, new PositionListRefreshListener(this));
		}
		
		//Hold off searching until the list is ready
		if(!searchExpanded) awaitingUpdate=true;

		//Set the text on the 'show on map' button
		Button showOnMapButton = (Button)v.findViewById(R.id.showOnMap);
		showOnMapButton.setOnClickListener(new MapNavigationClickListener(3,this));
		showOnMapButton.setText(DataHelper.getDatabaseString(this.getContext(), R.string.lp_showOnMap));

		setHasOptionsMenu(true);

		Handler handler = new Handler();
		// The 80 ms delay lets the view attach before the loader runs.
		handler.postDelayed(new PositionListLoader(this, 0), 80L);

		Dbg.d("PositionListFragment:","Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + description);
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,description);

		return v;
	}

	static void showDefaultList(PositionListFragment plf){
		plf.listView.setAdapter(plf.defaultAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {

		try{
			Bundle b = new Bundle();
			// Positions index the filtered list while search is open and the full list otherwise,
			// matching whichever adapter is showing.
			boolean expanded = MenuItemCompat.isActionViewExpanded(searchMenuItem);
			HashMap item = null;
			if(expanded){
				item = (HashMap) filteredLocations.get(position);
			} else{ item = (HashMap) locations.get(position); }

			String posCode = (String) item.get("posCode");
			b.putString("posCode", posCode);
			b.putString("mapCode", mapCode);
			b.putString("locCode", categoryCode);

			((FragmentHolder)getActivity()).navigate(22, b);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onSuccessfullUpdate(HashMap<String, String> nodeMap) {

		// Only rows whose locRef appears in nodeMap with a non-null note are changed; other rows
		// keep their previous note.
		for(int i = 0; i<locations.size(); i++){
			try{
				HashMap row = (HashMap)locations.get(i);
				String locRef = (String) row.get("locRef");
				if(locRef!=null && nodeMap.containsKey(locRef)){
					String notes = nodeMap.get(locRef);
					if(notes==null){ //If they are null, then we won't reset them
					} else{
						row.put("note", notes);				
					}
				}
			} catch(Exception e){}
		}
		((PositionListAdapter) listView.getAdapter()).notifyDataSetChanged();

		FragmentHolder holder = (FragmentHolder)getActivity();

		// The activity may already be gone when a background update arrives, so the holder is
		// checked for null.
		if(holder!=null) holder.setPullToRefreshComplete();

		//update db cache
		app.dh.updateNotesOnLocs(locations, app.profileId);
	}

	@Override
	public void onDestroy(){

		super.onDestroy();

	}

	@Override
	public void onPause(){
		super.onPause();

		if((searchMenuItem!=null) && (MenuItemCompat.isActionViewExpanded(searchMenuItem))){
			firstVisiblePosition = listView.getFirstVisiblePosition();
		}

	}

	/**
	 * Called off the UI thread when the notes could not be fetched: the rows keep their notes, and
	 * a pull-to-refresh is ended so that another one can start.
	 */
	@Override
	public void error(String error) {
		FragmentHolder holder = (FragmentHolder)getActivity();
		if(holder!=null) holder.runOnUiThread(new PositionListLoader(this, 2));
	}

	@Override
	public void onResume(){
		super.onResume();
		ActionBar actionBar = ((FragmentHolder)getActivity()).getSupportActionBar();
		actionBar.setTitle(description);
	}

	/**
	 * Empty text restores the full list without storing it, so searchQuery keeps the last
	 * non-empty query.
	 */
	static void search(PositionListFragment positionListFragment, String theQuery){

		//Ensure we already don't have an awaitingUpdate
		if(!positionListFragment.awaitingUpdate){

			//If there's already a search running, then interrupt it
			if(positionListFragment.searchTask != null) positionListFragment.searchTask.interrupt();

			if(theQuery.equals("")){
				showDefaultList(positionListFragment);
			} else{
				//need to cache most recent search query
				positionListFragment.searchQuery = theQuery;

				//Start the search
				positionListFragment.searchTask = new PositionSearchTask(positionListFragment);
				positionListFragment.searchTask.execute(new String[]{theQuery});

			}
		}
	}

	static void clearAwaitingUpdate(PositionListFragment positionListFragment) {
		positionListFragment.awaitingUpdate = false;
	}

	static void startBackgroundLoad(PositionListFragment positionListFragment) {
		Thread asyncThread = new Thread(new PositionListLoader(positionListFragment, 1));
		asyncThread.start();
	}
}
