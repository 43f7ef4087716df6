/*
 * Shows a list of places around a point taken from the fragment arguments, with an action-bar
 * search to filter it. onCreateView reads the point, name and flags from the arguments and wires
 * the list to an adapter and click listener. Each of these is built with the fragment itself, so
 * they share its package-visible fields such as results, loaded, query and adapter. onResume
 * starts an unfiltered search while nothing has loaded, then posts an update runnable 40 ms later.
 * search keeps at most one search task running by cancelling the previous one before starting the
 * next.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;

public class AroundHereFragment extends Fragment {

    /**
     * Bundle keys a caller sets to pass the centre point, the label, the insight flag and the
     * title flag; onCreateView reads them.
     */
    public static final String ARG_LATITUDE = "latitude";
    public static final String ARG_LONGITUDE = "longitude";
    public static final String ARG_LOCATION_NAME = "locationName";
    public static final String ARG_REPORT_INSIGHT = "_reportinsight";
    public static final String ARG_IS_NEED_SET_TITILE="_setTitle";

    /**
     * Read with a default of true, so omitting it keeps the fragment retained.
     */
    public static final String ARG_INSTANCE = "instance";

    private View rootView;
    private ListView listView;

    ProgressBar progressBar;
    cmApp app;
    DataHelper dataHelper;
    AroundHereAdapter adapter;
    ActionBroker actionBroker;
    private AroundHereSearchTask searchTask;
    MenuItem searchMenuItem;
    SearchView searchView;
    LayoutInflater layoutInflater;

    /**
     * Bundle.getFloat gives 0 when the key is missing, so a caller that omits the point measures
     * from 0,0.
     */
    private float latitude;
    private float longitude;
    Handler handler;
    /**
     * onResume checks this list: when it is empty and loaded is false, it starts a search with a
     * null query.
     */
    ArrayList results = new ArrayList();
    String query = null;
    boolean loaded = false;

    String locationName = null;
    private boolean instance = true;

    private boolean setTitle=false;

    /**
     * Run a search.
     * Begins a task which must call back after complete.
     *
     * @param query the search text, or null to search all locations
     */
    final void search(String query) {
        // Cancelling first stops an older, slower search from overwriting the results of the newer
        // one.
        if (searchTask != null) {
            searchTask.cancel();
        }

        //an empty query only clears the stored query
        if (query != null) {
            if (query.equals("")) {
                this.query = null;
                return;
            }
            // A null query skips this block and leaves the stored query as it was, but the task
            // below still runs with null.
            this.query = query;
        }
        searchTask = new AroundHereSearchTask(this);
        searchTask.execute(query);
    }

    /**
     * Takes a lat/lng and calculates the distance between it and the set points
     *
     * @param destLatitude
     * @param destLongitude
     * @return A float meters
     */
    public float getDistanceFromHere(final float destLatitude, final float destLongitude) {
        // Earth's mean radius in kilometres; the rest of the method is the haversine formula.
        final float R = 6371.0f;
        // The differences are halved and passed through sin, then squared, so swapping origin and
        // destination gives the same distance.
        final float distanceDegreesLatitude = (float) Math.toRadians(latitude - destLatitude);
        final float distanceDegreesLongitude = (float) Math.toRadians(longitude - destLongitude);

        final float convertedLatitude = (float) Math.toRadians(this.latitude);
        final float convertedDestLatitude = (float) Math.toRadians(destLatitude);

        // a is sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), the squared half-chord between the
        // two points on a unit sphere.
        final float a = (float) (Math.sin(distanceDegreesLatitude / 2) * Math.sin(distanceDegreesLatitude / 2) + Math.sin(distanceDegreesLongitude / 2) * Math.sin(distanceDegreesLongitude / 2) * Math.cos(convertedLatitude) * Math.cos(convertedDestLatitude));
        // c is the central angle in radians; atan2 keeps it stable when a is close to 0 or 1.
        final float c = (float) (2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        // Kilometres times miles-per-kilometre times metres-per-mile, net about ×1000: c = 0.001
        // gives 6.371 km, 3.9587 mi and about 6371 m.
        float d = R * c * 0.6213712f * 1609.344f; //in meters

        return d;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the shared search menu; the query listener and the expand listener both hold this
        // fragment to reach its search state.
        inflater.inflate(R.menu.generic_search, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        searchView.setOnQueryTextListener(new AroundHereQueryListener(this));

        //and extra listener for clearing the list when the search box is expanded
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new AroundHereActionExpandListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_around_here, null);

        layoutInflater = inflater;

        handler = new Handler();
        // The activity's application must be a cmApp; its dh becomes the fragment's data helper.
        app = (cmApp) getActivity().getApplication();
        dataHelper = app.dh;

        actionBroker = new ActionBroker(getActivity());

        //get the location passed in with the bundle
        if (getArguments() != null) {
            locationName = getArguments().getString(ARG_LOCATION_NAME);
            latitude = getArguments().getFloat(ARG_LATITUDE);
            longitude = getArguments().getFloat(ARG_LONGITUDE);
            // These reads run only when arguments exist. Without arguments, only the inflated view
            // is returned, with no list, adapter or options menu set up.
            instance = getArguments().getBoolean(ARG_INSTANCE, true);
            // The page hit is reported only when the caller asks for it; the flag defaults to
            // false.
            if (getArguments().getBoolean(ARG_REPORT_INSIGHT, false)) {
                app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, DataHelper.getDatabaseString(getString(R.string.lp_around_here)));
            }
            setTitle = getArguments().getBoolean(ARG_IS_NEED_SET_TITILE);

            progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
            listView = (ListView) rootView.findViewById(R.id.lvList);
            adapter = new AroundHereAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AroundHereItemClickListener(this));

            // Retaining the instance keeps results and loaded across a configuration change, so
            // onResume does not search again when results already exist.
            if (instance) {
                setRetainInstance(true);
            }

            setHasOptionsMenu(true);
            return rootView;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Titling is opt-in through the argument, and it needs the hosting activity to be a
        // FragmentHolder.
        if (setTitle){
            ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(DataHelper.getDatabaseString(getString(R.string.lp_around_here)));
        }

        //if there are no results, search with query null (returns all locations)
        if (results.size() == 0 && !loaded) search(null);

        // The runnable is built with this fragment and mode 0 and posted on the handler created in
        // onCreateView.
        handler.postDelayed(new FragmentUpdateRunnable(this, 0), 40);

        setHasOptionsMenu(true);
    }

    @Override
    public String toString() {
        // A fixed label, not the localised string shown in the title.
        return "Around Here";
    }
}
