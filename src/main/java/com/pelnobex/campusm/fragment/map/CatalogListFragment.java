/*
 * Lists the categories of one map, given by the "code" argument, and keeps only categories that
 * have at least one position shown on a map. An action-bar search runs a CatalogSearchTask whose
 * results go into searchResults through MapSearchAdapter. onItemClick decides how to treat a tap
 * by whether the search view is expanded. When it is expanded, a tap runs the tapped result's
 * action. When it is collapsed, a tap opens the category with its map code, code and description.
 * onUpdateView marks the default-map button with a tick whenever this map's code matches the app's
 * stored default map code, and it runs on view creation and on every resume.
 */
package com.pelnobex.campusm.fragment.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogListFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * When this argument is true, onCreateView shows the container that holds the map buttons.
     */
    public static final String ARG_SHOW_ON_MAP = "showOnMapAvailable";
    cmApp app;
    ListView listView;
    ProgressBar progressBar;
    TextView emptyView;

    String code;
    private String title;

    ArrayList categories;
    CatalogListAdapter adapter;

    MapSearchAdapter searchAdapter;

    private MenuItem searchMenuItem;
    private SearchView searchView;


    private CatalogSearchTask searchTask;
    private ActionBroker actionBroker;

    /**
     * The same list object is handed to the search adapter and later indexed by onItemClick, so
     * clicked positions map straight into it.
     */
    ArrayList searchResults = new ArrayList();

    private String query = null;

    /**
     * Stays -1 until onPause records the first visible row while the search view is expanded.
     */
    int firstVisiblePosition = -1;
    /**
     * Read while the menu is built: together with a non-empty stored query, it re-expands the
     * search and restores the text.
     */
    boolean pendingExpand = false;

    Button defaultMapButton;

    /**
     * Run a search.
     * Begins a task which must call back after complete.
     *
     * @param frag the fragment to search in
     * @param query the search text
     */
    static void runSearch(CatalogListFragment frag, String query) {
        // Interrupting the running task keeps an older search from finishing after a newer one.
        if (frag.searchTask != null) {
            frag.searchTask.interrupt();
        }
        // query must not be null, because equals is called on it. An empty string clears the
        // results instead of searching.
        if (query.equals("")) {
            frag.searchResults.clear();
            frag.searchAdapter.setData(frag.searchResults);
            frag.searchAdapter.notifyDataSetChanged();
            // The empty message shows only while the search view is open; when it is collapsed,
            // the category list is shown without it.
            if (MenuItemCompat.isActionViewExpanded(frag.searchMenuItem)) {
                frag.emptyView.setVisibility(View.VISIBLE);
            } else {
                frag.emptyView.setVisibility(View.GONE);
            }
        } else {
            // Only non-empty queries are stored, so query keeps the last real search for restoring
            // when the menu is rebuilt.
            frag.query = query;
            frag.searchTask = new CatalogSearchTask(frag);
            frag.searchTask.execute(new String[]{query});
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);


        //get resources setup for the search box
        searchView.setQueryHint(DataHelper.getDatabaseString(getContext(), R.string.lp_search_in) + title);


        searchView.setOnQueryTextListener(new CatalogQueryListener(this));


        //and extra listener for clearing the list when the search box is expanded
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new CatalogActionExpandListener(this));

        //if search was expanded before
        if (pendingExpand) {
            //if there's already a query
            if (query != null && !query.equals("")) {

                //then refill
                MenuItemCompat.expandActionView(searchMenuItem);

                // Passing false puts the text back without submitting it again.
                searchView.setQuery(query, false);
            }
        }
        // super runs last here, after the search item has been configured.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated against the container without attaching; the fragment framework adds the view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_map_list, container, false);
        this.app = (cmApp) getActivity().getApplication();
        actionBroker = new ActionBroker(getActivity());

        // The title is built before the menu, and onCreateOptionsMenu appends it to the search
        // hint, so this method must have run first.
        title = DataHelper.getDatabaseString(getString(R.string.lp_categories));

        listView = (ListView) rootView.findViewById(R.id.lvList);

        // The arguments are read here without a null check, so the fragment needs arguments; the
        // later check only guards the show-on-map flag.
        code = (String) getArguments().get("code");

        categories = new ArrayList();
        //go through cats for check for pois
        ArrayList<HashMap> cats = (ArrayList<HashMap>) (ArrayList) app.dh.getCats(code, app.profileId);
        // For example, a category whose show-on-map lookup returns an empty list is dropped. Row
        // positions then line up with categories indexes, which onItemClick relies on.
        for (HashMap cat : cats) {
            // null is passed as the last argument, so the whole category is checked;
            // FavListFragment passes a single position code there.
            ArrayList positionOnlyShowOnMap = app.dh.getPositionOnlyShowOnMap((String) cat.get("mapCode"), (String) cat.get("code"), app.profileId, null);
            if (positionOnlyShowOnMap.size() > 0) {
                categories.add(cat);
            }
        }
        adapter = new CatalogListAdapter(this, getActivity(), categories);
        // The search adapter is created once, over the shared searchResults list; runSearch
        // updates it in place.
        searchAdapter = new MapSearchAdapter(searchResults, inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyView.setText(DataHelper.getDatabaseString(getString(R.string.lp_file_search_empty)));

        if (getArguments() != null && getArguments().getBoolean(ARG_SHOW_ON_MAP, false)) {
            rootView.findViewById(R.id.llShowMapContainer).setVisibility(View.VISIBLE);
        }
        ((Button) rootView.findViewById(R.id.btnMap)).setText(DataHelper.getDatabaseString(getString(R.string.lp_showMap)));
        ((Button) rootView.findViewById(R.id.btnMap)).setOnClickListener(new MapNavigationClickListener(1, this));

        // The button is kept in a field because onUpdateView changes its icon and description.
        defaultMapButton = ((Button) rootView.findViewById(R.id.btnDefault));
        defaultMapButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_defaultMap)));
        defaultMapButton.setOnClickListener(new DefaultMapClickListener(this));

        setHasOptionsMenu(true);

        // Called only after defaultMapButton is assigned, since onUpdateView uses it.
        onUpdateView();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //check if we can currently search
        //and are currently displaying the search results
        if (searchMenuItem != null) {

            //if we're in the (filtered) list, launch the action
            if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
                // While the search view is expanded, the list shows search results, so position
                // indexes searchResults rather than categories.
                MapSearchAdapter.Item announcement = (MapSearchAdapter.Item) searchResults.get(position);
                MapSearchAdapter.ListItem listItem;
                // Only ListItem entries carry an action; other Item kinds are ignored on tap.
                if (announcement instanceof MapSearchAdapter.ListItem) {
                    listItem = (MapSearchAdapter.ListItem) announcement;
                    // The item's action string is parsed into an action instance, which the
                    // hosting FragmentHolder then performs.
                    ActionBroker.ActionInstance action = actionBroker.parseUrlAction(listItem.getData().getActions(), false);
                    ((FragmentHolder) getActivity()).performAction(action);
                }
            } else {
                //set the data for the next fragment
                Bundle data = new Bundle();
                // The next screen gets the map code plus the tapped category's code and
                // description.
                data.putString("mapCode", code);

                // Clicks are ignored entirely until the menu exists, because searchMenuItem is
                // still null then.
                HashMap item = (HashMap) categories.get(position);
                data.putString("code", (String) item.get("code"));
                data.putString("desc", (String) item.get("desc"));

                ((FragmentHolder) getActivity()).navigate(21, data);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchMenuItem != null) {
            if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
                // The row is recorded only while searching; a collapsed list leaves the last value
                // in place.
                firstVisiblePosition = listView.getFirstVisiblePosition();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //set the things we know whilst creating the view instead
        ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(title);

        // Runs again on every resume so the tick follows the current default map code in
        // startupData.
        onUpdateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the framework state is saved; query and pendingExpand live only as long as the
        // instance.
        super.onSaveInstanceState(outState);
    }

    public void onUpdateView() {
        // app is null until onCreateView has run, and then the button is left unchanged.
        if (app != null) {
            //mark the default map button when this map is the default one
            if (app.startupData.get("defaultMapCode") != null && app.startupData.get("defaultMapCode").equals(code)) {
                // setCompoundDrawables uses the drawable's own bounds, so each icon is given a
                // 100×100 box first.
                Drawable tick = getResources().getDrawable(R.drawable.ic_black_tick);
                tick.setBounds(0, 0, 100, 100);
                defaultMapButton.setCompoundDrawables(tick, null, null, null);
                // Distinct content descriptions expose the ticked or unticked state to
                // accessibility services.
                defaultMapButton.setContentDescription("default_map_checked");
            } else {
                // A transparent drawable of the same size keeps the button text in the same place
                // in both states.
                Drawable tick = getResources().getDrawable(R.drawable.transparent);
                tick.setBounds(0, 0, 100, 100);
                defaultMapButton.setCompoundDrawables(tick, null, null, null);
                defaultMapButton.setContentDescription("default_map_unchecked");
            }
        }
    }

    @Override
    public String toString() {
        // A fixed label, not the localised title shown in the action bar.
        return "Categories";
    }
}
