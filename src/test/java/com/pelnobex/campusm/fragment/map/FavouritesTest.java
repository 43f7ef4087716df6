package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.markers;
import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Favourite positions: the list fetched from the server, a favourite removed and another added
 * from their detail screens with the server told each time, and a favourite removed from the map
 * of the favourites leaving that map.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** The favourites the stand-in keeps for the person. */
    static List<String> onServer(cmApp app) {
        ArrayList<String> codes = new ArrayList<>();
        Element kept = BackendServer.person("personId", app.personId).element("favourites");
        for (Element code : kept.elements("posCode")) {
            codes.add(code.getText());
        }
        return codes;
    }

    /** Ann's favourites made these positions (sent to the server), then fetched again from it. */
    static void favourites(cmApp app, String... posCodes) {
        app.positionsFavourites = new ArrayList<>();
        for (String posCode : posCodes) {
            app.positionsFavourites.add(app.dh.getLocFromPosCode(posCode, app.profileId));
        }
        app.updateFavourites(null);
        app.positionsFavourites = null;
        app.getFavourites(null);
    }

    static FavListFragment favouritesTab(cmApp app, FragmentHolder holder) throws Exception {
        MapsSession.openMenu(app, holder, "LOC");
        ListMapFavFragment locations = screen(holder, 19);
        locations.viewPager.setCurrentItem(2);
        String tag = "android:switcher:" + R.id.viewpager + ":2";
        waitFor(() -> locations.getChildFragmentManager().findFragmentByTag(tag) != null
                && ((FavListFragment) locations.getChildFragmentManager().findFragmentByTag(tag)).favourites != null);
        return (FavListFragment) locations.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void listRemoveAndAddSyncedWithTheServer() throws Exception {
        cmApp app = MapsSession.signIn();
        MapsSession.deviceAt(app, 52.0058, -2.2718);
        favourites(app, "104");
        FragmentHolder holder = MapsSession.holder();
        FavListFragment favourites = favouritesTab(app, holder);
        assertEquals(Arrays.asList("Union Cafe"), rows((android.widget.ListView) favourites.getView().findViewById(R.id.lvList), R.id.detail));

        tap((android.widget.ListView) favourites.getView().findViewById(R.id.lvList), R.id.detail, "Union Cafe");
        PositionDetailFragment cafe = screen(holder, 22);
        String remove = DataHelper.getDatabaseString(holder.getString(R.string.lp_removeFavorite));
        String add = DataHelper.getDatabaseString(holder.getString(R.string.lp_addToFavourites));
        tap(cafe.actionList, R.id.detail, remove);
        waitFor(() -> onServer(app).isEmpty() && add.equals(rows(cafe.actionList, R.id.detail).get(0)));

        holder.performAction(new ActionBroker(holder).parseUrlAction("campusm://uniloc?posCode=101"));
        waitFor(() -> "101".equals(holder.getSupportFragmentManager().findFragmentByTag("22").getArguments().getString("posCode")));
        PositionDetailFragment library = screen(holder, 22);
        tap(library.actionList, R.id.detail, add);
        waitFor(() -> onServer(app).equals(Arrays.asList("101")) && remove.equals(rows(library.actionList, R.id.detail).get(0)));

        // what another sign-in of the person gets
        app.positionsFavourites = null;
        app.getFavourites(null);
        assertEquals("Main Library", app.positionsFavourites.get(0).get("desc"));
        assertEquals(1, app.positionsFavourites.size());
    }

    @Test
    public void removedFavouriteLeavesTheMapOfFavourites() throws Exception {
        cmApp app = MapsSession.signIn();
        MapsSession.deviceAt(app, 52.0058, -2.2718);
        favourites(app, "104");
        FragmentHolder holder = MapsSession.holder();
        FavListFragment favourites = favouritesTab(app, holder);
        favourites.getView().findViewById(R.id.showOnMap).performClick();

        CampusMapFragment map = screen(holder, 23);
        ViewGroup root = map.getView().findViewById(R.id.rootView);
        waitFor(() -> markers(root).size() == 1);
        markers(root).get(0).performClick();
        MapsSession.idle();
        map.popupView.performClick();
        PositionDetailFragment cafe = screen(holder, 22);
        tap(cafe.actionList, R.id.detail, DataHelper.getDatabaseString(holder.getString(R.string.lp_removeFavorite)));
        waitFor(() -> onServer(app).isEmpty());
        assertTrue(map.getArguments().getStringArrayList("positionList").isEmpty());
    }
}
