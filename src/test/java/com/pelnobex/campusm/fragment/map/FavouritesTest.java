/*
 * Adds and removes a favourite position through the screens and checks both what the app shows and
 * the person's favourites in BackendServer. addTheCafe goes from Locations to Union Cafe's detail,
 * taps the add action, and polls onServer until the server lists only posCode 104. One test goes
 * back to Locations, checks the tabs and the Favourites page, removes the cafe from its detail and
 * finds the page empty. The other opens the favourites on the campus map, removes the cafe through
 * its marker's popup, and checks that the map's position list and markers are empty.
 */
package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.markers;
import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Favourite positions: one added from its detail screen with the server told, Back to Locations
 * with its tabs and the changed Favourites page, then removed again; and a favourite removed from
 * the map of the favourites leaving that map.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    /** The favourites the stand-in keeps for the person. */
    static List<String> onServer(cmApp app) {
        ArrayList<String> codes = new ArrayList<>();
        Element kept = BackendServer.person("personId", app.personId).element("favourites");
        // A person without a favourites element counts as having none, so the result is an empty
        // list rather than a NullPointerException.
        for (Element code : kept == null ? new ArrayList<Element>() : kept.elements("posCode")) {
            codes.add(code.getText());
        }
        return codes;
    }

    /** Locations -> Cafes -> Union Cafe -> "Add to favourites", once the server has it. */
    static ListMapFavFragment addTheCafe(FragmentHolder home) throws Exception {
        ListMapFavFragment locations = MapsSession.locations(home);
        CatalogListFragment campus = MapsSession.tab(home, locations, "Main campus");
        tap(campus.listView, R.id.detail, "Cafes");
        tap(((PositionListFragment) screen(home, 21)).listView, R.id.detail, "Union Cafe");
        PositionDetailFragment cafe = screen(home, 22);
        // The action row is found by the text DataHelper.getDatabaseString returns for
        // lp_addToFavourites, not by its position in the list.
        tap(cafe.actionList, R.id.detail, DataHelper.getDatabaseString(home.getString(R.string.lp_addToFavourites)));
        // The server is updated in the background, so the helper returns only when the server's
        // list is exactly [104], Union Cafe's posCode.
        waitFor(() -> onServer((cmApp) home.getApplication()).equals(Arrays.asList("104")));
        return locations;
    }

    @Test
    public void backToLocationsShowsTheChangedFavourites() throws Exception {
        FragmentHolder home = MapsSession.signIn();
        ListMapFavFragment locations = addTheCafe(home);

        // Two Backs leave the cafe detail and then the Cafes list, which brings back the Locations
        // screen.
        MapsSession.back(home);
        MapsSession.back(home);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // After the pushed screens are popped, the tab bar must be visible again with all four
        // tabs.
        assertEquals(4, tabs.getTabCount());
        FavListFragment favourites = MapsSession.tab(home, locations, "Favourites");
        // The Favourites page is looked up again by its tab, and its rows must now contain the
        // cafe added on the detail screen.
        assertEquals(Arrays.asList("Union Cafe"), rows(favourites.getView().findViewById(R.id.lvList), R.id.detail));

        tap(favourites.getView().findViewById(R.id.lvList), R.id.detail, "Union Cafe");
        PositionDetailFragment cafe = screen(home, 22);
        tap(cafe.actionList, R.id.detail, DataHelper.getDatabaseString(home.getString(R.string.lp_removeFavorite)));
        // The removal also reaches the server in the background, so the test waits for an empty
        // list before going Back.
        waitFor(() -> onServer((cmApp) home.getApplication()).isEmpty());
        MapsSession.back(home);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        FavListFragment changed = MapsSession.tab(home, locations, "Favourites");
        // A fresh lookup of the Favourites page after one Back must show no rows.
        assertTrue(rows(changed.getView().findViewById(R.id.lvList), R.id.detail).isEmpty());
    }

    @Test
    public void removedFavouriteLeavesTheMapOfFavourites() throws Exception {
        FragmentHolder home = MapsSession.signIn();
        ListMapFavFragment locations = addTheCafe(home);
        MapsSession.back(home);
        MapsSession.back(home);
        FavListFragment favourites = MapsSession.tab(home, locations, "Favourites");
        favourites.getView().findViewById(R.id.showOnMap).performClick();

        CampusMapFragment map = screen(home, 23);
        ViewGroup root = map.getView().findViewById(R.id.rootView);
        // Exactly one marker is expected, because the cafe is the only favourite.
        waitFor(() -> map.mapBitmap != null && markers(root).size() == 1);
        markers(root).get(0).performClick();
        MapsSession.idle();
        map.popupView.performClick();
        PositionDetailFragment cafe = screen(home, 22);
        tap(cafe.actionList, R.id.detail, DataHelper.getDatabaseString(home.getString(R.string.lp_removeFavorite)));
        // Both must hold: the server has dropped the favourite, and the positionList argument of
        // the map fragment still stacked beneath the detail is empty.
        waitFor(() -> onServer((cmApp) home.getApplication()).isEmpty() && map.getArguments().getStringArrayList("positionList").isEmpty());
        // back on the map, its marker is gone (the tagged view left is the popup)
        MapsSession.back(home);
        // Comparing against a list holding only popupView shows that the popup also carries a
        // HashMap tag, which markers counts.
        assertEquals(Arrays.asList(map.popupView), markers(root));
    }
}
