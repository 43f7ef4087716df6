/*
 * Covers the move between the campus image map and the Google map fragment. The first test shows
 * Libraries on the campus map, waits for its bitmap, switches to the Google map and checks that it
 * received positions 101 and 102 and holds a SupportMapFragment. It then uses the campus map
 * button to return and checks that the campus map has the same codes. The second test opens City
 * Lecture Theatre's detail and waits for the placeholder flag and an embedded SupportMapFragment.
 */
package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Google map screens, as far as a host without Google services goes: the campus map's switch
 * opens the Google map of the same positions with its way back, and a position on a map without a
 * campus image gets the Google map preview. The maps themselves never become ready here.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void campusMapSwitchesToTheGoogleMapAndBack() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        CatalogListFragment maps = MapsSession.tab(holder, MapsSession.locations(holder), "Main campus");
        tap(maps.listView, R.id.detail, "Libraries");
        ((PositionListFragment) screen(holder, 21)).getView().findViewById(R.id.showOnMap).performClick();
        CampusMapFragment campus = screen(holder, 23);
        // The switch is tapped only after mapBitmap is set, that is, once the campus map image has
        // loaded.
        waitFor(() -> campus.mapBitmap != null);
        campus.getView().findViewById(R.id.switchGoogleMaps).performClick();

        GoogleMapFragment google = screen(holder, 37);
        assertEquals(Arrays.asList("101", "102"), google.positionList);
        assertTrue(google.mapFragment instanceof SupportMapFragment);
        View back = google.getView().findViewById(R.id.campus_map_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The way back counts as done when the fragment tagged "37" has left the manager; the
        // campus map found again by tag must then hold the same two codes.
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("37") == null);
        CampusMapFragment again = screen(holder, 23);
        assertEquals(Arrays.asList("101", "102"), again.positionCodes);
    }

    @Test
    public void positionOffTheCampusImageHasTheGoogleMapPreview() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        CatalogListFragment city = MapsSession.tab(holder, MapsSession.locations(holder), "City site");
        tap(city.listView, R.id.detail, "Teaching buildings");
        tap(((PositionListFragment) screen(holder, 21)).listView, R.id.detail, "City Lecture Theatre");
        PositionDetailFragment detail = screen(holder, 22);
        // Both must hold together: showPlaceholder is set, and the detail's child manager holds a
        // SupportMapFragment in fragmentlayout.
        waitFor(() -> detail.showPlaceholder && detail.getChildFragmentManager().findFragmentById(R.id.fragmentlayout) instanceof SupportMapFragment);
    }
}
