package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.MapsHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays a list of maps with search data,
 */
@Deprecated
public class MapListFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static String		ARG_SHOW_ON_MAP		= "showOnMapAvailable";

	private cmApp				app;

	LayoutInflater				inflater;

	ListView					listView;
	MapListAdapter				listAdapter;
	MapSearchAdapter			searchAdapter;
	TextView					emptyView;
	ProgressBar					progressBar;

	/* MAP DATA */
	ArrayList					maps;

	ArrayList					searchResults		= new ArrayList();
	private ActionBroker		actionBroker;
	private SearchView			searchView;
	String						searchQuery			= null;
	MenuItem					searchItem;
	int							savedScrollPos		= 0;
	boolean						searchExpanded		= false;
	private MapSearchTask		searchTask;

	/**
	 * Interrupts current task if set, creates a new task with query term.
	 */
	static void runSearch(MapListFragment mapListFragment, String query)
	{
		// A running search is only flagged as interrupted, not stopped; its task is expected to
		// check the flag and drop its results.
		if(mapListFragment.searchTask != null)
			mapListFragment.searchTask.interruptHandler.interrupted = true;
		//don't process empty string
		if(!query.equals(""))
		{
			//hold on to the query
			mapListFragment.searchQuery = query;
			mapListFragment.searchTask = new MapSearchTask(mapListFragment);
			mapListFragment.searchTask.execute(new String[]{query});
		}
	}

	/**
	 * Drops the search: a running task's results are ignored, and the query and results are
	 * cleared.
	 */
	static void clearSearch(MapListFragment mapListFragment)
	{
		if(mapListFragment.searchTask != null && mapListFragment.searchTask.interruptHandler != null)
			mapListFragment.searchTask.interruptHandler.interrupted = true;
		mapListFragment.searchQuery = null;
		mapListFragment.searchResults.clear();
		mapListFragment.searchAdapter.setData(mapListFragment.searchResults);
		mapListFragment.searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the search results in the list, unless it shows them already.
	 */
	static void showSearchResults(MapListFragment mapListFragment)
	{
		if(mapListFragment.listView.getAdapter() != mapListFragment.searchAdapter)
			mapListFragment.listView.setAdapter(mapListFragment.searchAdapter);
	}

	/**
	 * This method is named ViewCreated, not onViewCreated, so it is not an override and the
	 * framework does not call it.
	 */
	public void ViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		/* Inflate the menu; this adds items to the action bar if it is present. */
		inflater.inflate(R.menu.generic_search, menu);

		//search
		searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(new MapListQueryListener(this));
		MenuItemCompat.setOnActionExpandListener(searchItem, new MapListActionExpandListener(this));

		// Brings back the search state after the menu is rebuilt: it reopens with the last query,
		// or collapses when there is nothing to restore.
		if(searchExpanded)
		{
			// if query string not null and not empty
			if(searchQuery != null && !searchQuery.equals(""))
			{
				// open view
				MenuItemCompat.expandActionView(searchItem);
				// set search query 
				searchView.setQuery(searchQuery, false);
			}
			else
			{
				//collapse view
				MenuItemCompat.collapseActionView(searchItem);
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_map_list, null);

		app = (cmApp)getActivity().getApplication();
		DataHelper dataHelper = app.dh;

		//populate maps
		maps = MapsHelper.sortMapsByLocation(dataHelper.getMaps(app.profileId),app);
		this.inflater = inflater;

		actionBroker = new ActionBroker(getActivity());

		//create and add list adapter
		listAdapter = new MapListAdapter(this, getActivity(), maps);
		searchAdapter = new MapSearchAdapter(searchResults, inflater);

		//list view
		listView = (ListView)view.findViewById(R.id.lvList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		Dbg.v("CM", "Start Maps List Fragment");

		//progressbar
		progressBar = (ProgressBar)view.findViewById(R.id.pbLoading);

		//empty text
		emptyView = (TextView)view.findViewById(R.id.tvEmpty);
		emptyView.setText(DataHelper.getDatabaseString(getString(R.string.lp_file_search_empty)));

		//has menu
		setHasOptionsMenu(true);

		//if map is made available show map button
		if(getArguments() != null && getArguments().getBoolean(ARG_SHOW_ON_MAP, false))
		{
			view.findViewById(R.id.llShowMapContainer).setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * If search is active determine list item type its data and perform its
	 * action
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// While search is open, positions refer to searchResults, where header rows are ignored;
		// otherwise they refer to the sorted maps list.
		if(MenuItemCompat.isActionViewExpanded(searchItem))
		{
			MapSearchAdapter.Item item = (MapSearchAdapter.Item)searchResults.get(position);
			if(item instanceof MapSearchAdapter.ListItem)
			{
				MapSearchAdapter.ListItem listItem = (MapSearchAdapter.ListItem)item;
				String url = listItem.getData().getActions();
				ActionBroker.ActionInstance ai = actionBroker.parseUrlAction(url, false);
				FragmentHolder fragmentHolder = (FragmentHolder)getActivity();
				fragmentHolder.performAction(ai);
			}
		}

		else
		{
			// The maps list entries are cast to HashMap here, so MapsHelper.sortMapsByLocation
			// must return map entries in the same form getMaps supplies.
			HashMap m = (HashMap)maps.get(position);
			Bundle bnd = new Bundle();
			bnd.putString("code", (String)m.get("code"));
			bnd.putString("desc", (String)m.get("desc"));
			((FragmentHolder)getActivity()).navigate(20, bnd);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The scroll position is only saved while the search view is expanded.
		if(MenuItemCompat.isActionViewExpanded(searchItem))
			savedScrollPos = listView.getFirstVisiblePosition();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
