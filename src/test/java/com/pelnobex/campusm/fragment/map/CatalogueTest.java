package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static org.junit.Assert.assertEquals;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Campus map tile after a sign-in: a tab per map of the profile's downloaded locations, then a
 * map's categories, then the positions of a category that are shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void mapsThenCategoriesThenPositions() throws Exception {
        FragmentHolder home = MapsSession.signIn();
        ListMapFavFragment locations = MapsSession.locations(home);
        // One tab per map, then Favourites and Around me last.
        assertEquals(Arrays.asList("Main campus", "City site", "Favourites", "Around me"), Arrays.asList(locations.tabTitles));
        CatalogListFragment campus = MapsSession.tab(home, locations, "Main campus");
        // Category names are read from each row's R.id.detail view, in list order.
        assertEquals(Arrays.asList("Libraries", "Computer rooms", "Cafes", "Teaching rooms"), rows(campus.listView, R.id.detail));

        tap(campus.listView, R.id.detail, "Computer rooms");
        // Tag 21 is the list of the category's positions.
        PositionListFragment rooms = screen(home, 21);
        // the refurbished room is not shown on the map, so not listed
        assertEquals(Arrays.asList("Library PC room", "Engineering lab"), rows(rooms.listView, R.id.detail));
    }
}
