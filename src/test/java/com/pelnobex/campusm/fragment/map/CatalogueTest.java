package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The LOC menu item: a tab per map of the locations the sync stored, then a map's categories, then
 * the positions of a category that are shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void mapsThenCategoriesThenPositions() throws Exception {
        cmApp app = MapsSession.signIn();
        MapsSession.deviceAt(app, 52.0058, -2.2718);
        FragmentHolder holder = MapsSession.holder();
        MapsSession.openMenu(app, holder, "LOC");

        ListMapFavFragment locations = screen(holder, 19);
        assertEquals(Arrays.asList("Main campus", "City site", "Favourites", "Around me"), Arrays.asList(locations.tabTitles));
        waitFor(() -> locations.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0") != null);
        CatalogListFragment campus = (CatalogListFragment) locations.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        assertEquals(Arrays.asList("Libraries", "Computer rooms", "Cafes", "Teaching rooms"), rows(campus.listView, R.id.detail));

        tap(campus.listView, R.id.detail, "Computer rooms");
        PositionListFragment rooms = screen(holder, 21);
        // the refurbished room is not shown on the map, so not listed
        assertEquals(Arrays.asList("Library PC room", "Engineering lab"), rows(rooms.listView, R.id.detail));
    }
}
