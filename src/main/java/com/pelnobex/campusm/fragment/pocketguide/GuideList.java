/*
 * Shows one menu's pocket guide entries in a grid and adds a search action that filters them and
 * offers suggestions. onCreateView loads the entries, either from a list handed over through
 * app.pgPass or from the database by menuCode, and binds them through GuideListAdapter. Text typed
 * into the SearchView reaches QueryTextListener, which starts background tasks for recommendations
 * and for matching items; those tasks fill searchResults and swap the adapter's list. The
 * suggestions panel is faded in or out, and a posted VisibilityRunnable then sets its final
 * visibility once the 200 ms fade has run.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideList extends Fragment implements GuideListViewMvc.Listener {

    /**
     * Row view holder stored as each grid cell's tag by GuideListAdapter; as an inner class it
     * must be created through a GuideList instance.
     */
    public class GuideListHolder {
        TextView label;
    }
    /**
     * Items matching the last search, filled by PocketGuideItemsTask; when this is non-empty in
     * onResume, it is shown instead of items.
     */
    ArrayList searchResults;
    /**
     * Full entry list for this menu, handed back to the adapter when the search collapses.
     */
    ArrayList items;
    /**
     * Null means no search was active; onCreateOptionsMenu re-expands the search view only for a
     * non-empty term.
     */
    String searchTerm = null;
    String menuCode;
    cmApp app;
    GuideListAdapter adapter;
    MenuItem searchMenuItem;
    SearchView searchView;
    ProgressBar loadingBar;
    TextView emptyView;
    private View rootView;
    private GridView gridView;
    /**
     * Grid position of the last clicked entry, saved and restored so the grid scrolls back to it.
     */
    int listPosition = 0;
    /**
     * Set in onResume when cached results exist, so the next query change reuses searchResults
     * instead of searching again; QueryTextListener clears it after every change.
     */
    boolean searching = false;
    private String title = "";
    private Handler mHandler;
    LinearLayout suggestionsLayout;
    private SearchRecommendationsTask mRecommendationsSearchTask;
    private SearchHistoryTask mSearchHistoryTask;
    private PocketGuideItemsTask mPocketGuideItemsTask;
    private GuideListViewMvcImp listViewMvc;
    private AdapterView.OnItemClickListener onItemClickListener = new ItemClickListener(this);


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.generic_search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // A saved non-empty term re-expands the search view with that text; an empty term leaves
        // the view as it is.
        if (searchTerm != null) {
            if (!searchTerm.equals("")) {
                setActionViewExpanded(searchMenuItem, searchView, searchTerm);
            }
        } else {
            searchView.setIconifiedByDefault(true);
            searchMenuItem.collapseActionView();
        }

        searchView.setOnQueryTextListener(new QueryTextListener(this));
        searchMenuItem.setOnActionExpandListener(new ActionExpandListener(this));
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setActionViewExpanded(MenuItem searchMenuItem, final SearchView searchView, final String filterText) {
        searchMenuItem.expandActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setQuery(filterText, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        listViewMvc = new GuideListViewMvcImp(LayoutInflater.from(getActivity()), null);
        listViewMvc.registerListener(this);
        rootView = listViewMvc.getRootView();
        app = (cmApp) getActivity().getApplication();

        menuCode = getArguments().getString("menuCode");

        if (savedInstanceState != null) {
            // Arguments take priority: the saved menu code is used only when none was passed, and
            // a title in the arguments overrides the saved one.
            if (menuCode == null && savedInstanceState.containsKey("menuCode")) {
                menuCode = savedInstanceState.getString("menuCode");
            }

            if (savedInstanceState.containsKey("searchTerm")) {
                searchTerm = savedInstanceState.getString("searchTerm");
            }

            if (savedInstanceState.containsKey("listItemPosition")) {
                listPosition = savedInstanceState.getInt("listItemPosition");
            }
            if (savedInstanceState.containsKey("title")) {
                title = savedInstanceState.getString("title");
            }
        }

        if (getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        }


        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        gridView = (GridView) rootView.findViewById(android.R.id.list);

        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyView.setText(DataHelper.getDatabaseString(getString(R.string.lp_file_search_empty)));
        mHandler = new Handler();
        suggestionsLayout = (LinearLayout) rootView.findViewById(R.id.llSuggestions);

        // A list handed over by ItemClickListener for a sub-menu is taken once and then cleared,
        // so the next GuideList loads its own.
        if (app.pgPass != null) {
            this.items = app.pgPass;
            app.pgPass = null;
        }

        // Because the instance is retained, items survives recreation and the database lookup is
        // skipped. If the lookup throws, items stays null and no adapter is set.
        if (this.items == null) {
            try {
                this.items = app.dh.getPGItemsFromMenuCode(menuCode, app.profileId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (items != null) {
            adapter = new GuideListAdapter(this, items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(onItemClickListener);
            gridView.setSelection(listPosition);
        }

        setHasOptionsMenu(true);

        rootView.findViewById(R.id.vDismiss).setOnClickListener(new DismissClickListener(this));


        this.setRetainInstance(true);

        Dbg.d("PositionListFragment:onCreateView", "Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + title);
        app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, title);
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every option selection is reported as consumed.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapsing here runs ActionExpandListener, which either hides the suggestions or
        // restores the full list.
        searchMenuItem.collapseActionView();
        listViewMvc.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchResults != null && searchResults.size() > 0) {
            searching = true;
            adapter.setItems(searchResults);
            adapter.notifyDataSetChanged();
        }

        // A null title is left alone; only an empty one is looked up from the menu item's desc
        // value.
        if (title != null && title.equals("")) {
            HashMap menuItemHash = app.dh.getMenuItem(menuCode);
            title = (String) menuItemHash.get("desc");
        }
        listViewMvc.registerListener(this);
        ((FragmentHolder) this.getActivity()).getSupportActionBar().setTitle(title);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("menuCode", menuCode);
        savedInstanceState.putString("searchTerm", searchTerm);
        savedInstanceState.putInt("listItemPosition", this.listPosition);
        savedInstanceState.putString("title", title);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void OnSuggestionItemClickedListener(String text) {
        // Setting the query without submitting still fires onQueryTextChange, which starts a
        // search for the chosen text.
        searchView.setQuery(text, false);
        hideSuggestions(this);
    }

    /**
     * Fades the panel out over 200 ms; then a VisibilityRunnable in mode 1 sets it GONE so it no
     * longer takes touches.
     */
    static void hideSuggestions(GuideList list) {
        list.suggestionsLayout.animate()
                .alpha(0.0f)
                .setDuration(200);
        list.mHandler.postDelayed(new VisibilityRunnable(list, 1), 200);
    }

    static void showSuggestions(GuideList list, ArrayList<String> recommendationsList) {
        // A null or empty list hides the panel at once. A non-empty list is bound, faded in, and
        // made VISIBLE after 200 ms by a mode 0 VisibilityRunnable.
        if (recommendationsList != null) {
            list.listViewMvc.bindSuggestions(recommendationsList);
            if (recommendationsList.size() > 0) {
                list.suggestionsLayout.animate()
                        .alpha(1.0f)
                        .setDuration(200);
                list.mHandler.postDelayed(new VisibilityRunnable(list, 0), 200);
            } else {
                list.suggestionsLayout.setVisibility(View.GONE);
            }
        } else {
            list.suggestionsLayout.setVisibility(View.GONE);
        }
    }

    static void fetchSearchHistory(GuideList list) {
        // Cancelling the older task and marking its handler interrupted stops its late result from
        // replacing the newer one in onPostExecute.
        if (list.mSearchHistoryTask != null) {
            list.mSearchHistoryTask.cancel(true);
            list.mSearchHistoryTask.interruptHandler.interrupted = true;

        }
        list.mSearchHistoryTask = new SearchHistoryTask(list);
        list.mSearchHistoryTask.execute();
    }

    static void fetchRecommendations(GuideList list, String term) {
        if (list.mRecommendationsSearchTask != null) {
            list.mRecommendationsSearchTask.cancel(true);
            list.mRecommendationsSearchTask.interruptHandler.interrupted = true;

        }
        list.mRecommendationsSearchTask = new SearchRecommendationsTask(list);
        list.mRecommendationsSearchTask.execute(term);
    }

    /**
     * Runs on the thread pool; a new search cancels the previous one so only the latest term's
     * results are shown.
     */
    static void fetchPocketGuideItems(GuideList list, String term) {
        // Stored before the task starts, so onSaveInstanceState keeps it and onCreateOptionsMenu
        // can restore the search.
        list.searchTerm = term;
        if (list.mPocketGuideItemsTask != null) {
            list.mPocketGuideItemsTask.cancel(true);
        }
        PocketGuideItemsTask pocketGuideItemsTask = new PocketGuideItemsTask(list);
        list.mPocketGuideItemsTask = pocketGuideItemsTask;
        pocketGuideItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, term);
    }
}
