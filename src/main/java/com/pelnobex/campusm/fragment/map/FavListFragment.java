/*
 * Shows the user's favourite positions that are still shown on a map, rebuilt from
 * app.positionsFavourites on each resume. The "show on map" button groups those favourites by map
 * code. If they all sit on one map, it opens that map directly with their position codes.
 * Otherwise, it asks with a single-choice dialog listing just the maps involved. The dialog's
 * click listeners receive this fragment, so they can read the shared mapsForDialog and
 * selectedIndex fields.
 */
package com.pelnobex.campusm.fragment.map;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FavListFragment extends Fragment implements View.OnClickListener {

    private ListView listView = null;

    Handler handler;

    ArrayList favourites;
    cmApp app;

    /**
     * Rebuilt on every multi-map click, in the order returned by getMaps, so dialog row i matches
     * entry i.
     */
    ArrayList mapsForDialog = new ArrayList();

    /**
     * Reset to -1 before each dialog, so no row starts checked.
     */
    int selectedIndex;

    @Override
    public void onClick(View v) {
        // A set keeps each map code once: three favourites on two maps give two entries.
        HashSet maps = new HashSet();

        for (HashMap position : (ArrayList<HashMap>) favourites) {
            maps.add(position.get("mapCode"));
        }

        // Exactly one map opens it directly. Zero favourites give size 0 and fall to the dialog
        // branch with an empty list.
        if (maps.size() == 1) {
            Bundle data = new Bundle();

            // With a single element, index 0 is that one map code.
            String code = ((String[]) maps.toArray(new String[maps.size()]))[0];

            data.putString("mapCode", code);

            //get the code list
            ArrayList pois = new ArrayList();
            // Because every favourite is on this map, this collects every favourite's position
            // code.
            for (int i = 0; i < favourites.size(); i++) {
                HashMap position = (HashMap) favourites.get(i);
                if (position.get("mapCode").equals(code)) {
                    pois.add(position.get("posCode"));
                }
            }
            data.putStringArrayList("positionList", pois);
            data.putBoolean("favourites", true);

            // Only the first row returned for this map is consulted.
            ArrayList mapList = app.dh.getMaps(app.profileId, code);
            String hideCampusMap = "";
            Boolean externalBuilding;

            if (mapList.size() > 0) {
                hideCampusMap = (String) ((HashMap) mapList.get(0)).get("hidecampusmap");
                // For example, "1" marks the building as external and leads to screen 37, while
                // "0" leads to screen 23.
                externalBuilding = hideCampusMap.contains("1");
            } else {
                externalBuilding = false;
            }
            if (externalBuilding) {

                (((FragmentHolder) getActivity())).navigate(37, data);

            } else {
                if (!externalBuilding) {

                    (((FragmentHolder) getActivity())).navigate(23, data);
                }
            }

        } else {
            mapsForDialog = new ArrayList();

            //considerably more complicated
            //we only want the selected maps to dislpay, so we'll try and maintain the order in the dialog by using the output of app.dh, but removing not-used maps
            ArrayList<HashMap> maplist = (ArrayList<HashMap>) (ArrayList) app.dh.getMaps(app.profileId);
            // The loop walks the full map list and keeps only the maps present in the set, so the
            // dialog order follows getMaps rather than the favourites.
            for (HashMap map : maplist) {
                if (maps.contains(map.get("code"))) {
                    //found a map which was required for display
                    mapsForDialog.add(map);
                }
            }

            //now generate dialog and display
            String[] mapOptions = new String[mapsForDialog.size()];
            for (int i = 0; i < mapsForDialog.size(); i++) {
                mapOptions[i] = (String) ((HashMap) mapsForDialog.get(i)).get("desc");
            }

            selectedIndex = -1;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_select_map_below)));
            // The same listener class is told apart by mode: 0 for row choices, 1 for the Done
            // button and 2 for Cancel.
            builder.setSingleChoiceItems(mapOptions, selectedIndex, new FavListDialogClickListener(this, 0));
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_DONE)), new FavListDialogClickListener(this, 1));
            builder.setNegativeButton(DataHelper.getDatabaseString(getString(R.string.lp_Cancel)), new FavListDialogClickListener(this, 2));
            builder.show();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_fav_list, null);
        Button showOnMap = (Button) rootView.findViewById(R.id.showOnMap);
        showOnMap.setOnClickListener(this);
        showOnMap.setText(DataHelper.getDatabaseString(getContext(), R.string.lp_showOnMap));
        listView = null;
        listView = (ListView) rootView.findViewById(R.id.lvList);
        app = (cmApp) getActivity().getApplication();
        // The handler is created on the thread running onCreateView.
        handler = new Handler();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        //create data for the list adapter
        favourites = new ArrayList();
        for (HashMap fav : (ArrayList<HashMap>) app.positionsFavourites) {
            // The position code is passed so that each favourite is checked individually; a null
            // or empty result drops it.
            ArrayList positionOnlyShowOnMap = app.dh.getPositionOnlyShowOnMap((String) fav.get("mapCode"), (String) fav.get("locCode"), app.profileId, (String) fav.get("posCode"));
            if (positionOnlyShowOnMap != null && positionOnlyShowOnMap.size() > 0) {
                favourites.add(fav);
            }
        }

        // A new adapter is built on each resume, because favourites is replaced rather than
        // updated.
        FavListAdapter adapter = new FavListAdapter(this, getActivity(), favourites);
        this.listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FavListItemClickListener(this));
    }

    /**
     * The label needs the fragment attached; before that (the fragment framework names it in its
     * own messages) the fragment's default text is given.
     */
    @Override
    public String toString() {
        return isAdded() ? DataHelper.getDatabaseString(getString(R.string.lp_favourites)) : super.toString();
    }


}
