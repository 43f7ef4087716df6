package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.Arrays;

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

    @Test
    public void campusMapSwitchesToTheGoogleMapAndBack() throws Exception {
        cmApp app = MapsSession.signIn();
        FragmentHolder holder = MapsSession.holder();
        Bundle positions = new Bundle();
        positions.putString("mapCode", "M1");
        positions.putStringArrayList("positionList", new ArrayList<>(Arrays.asList("101", "102")));
        holder.navigate(23, positions);
        CampusMapFragment campus = screen(holder, 23);
        waitFor(() -> campus.mapBitmap != null);
        campus.getView().findViewById(R.id.switchGoogleMaps).performClick();

        GoogleMapFragment google = screen(holder, 37);
        assertEquals(Arrays.asList("101", "102"), google.positionList);
        assertTrue(google.mapFragment instanceof SupportMapFragment);
        View back = google.getView().findViewById(R.id.campus_map_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("37") == null);
        CampusMapFragment again = screen(holder, 23);
        assertEquals(Arrays.asList("101", "102"), again.positionCodes);
    }

    @Test
    public void positionOffTheCampusImageHasTheGoogleMapPreview() throws Exception {
        MapsSession.signIn();
        FragmentHolder holder = MapsSession.holder();
        Bundle position = new Bundle();
        position.putString("mapCode", "M2");
        position.putString("posCode", "301");
        holder.navigate(22, position);
        PositionDetailFragment detail = screen(holder, 22);
        assertTrue(detail.showPlaceholder);
        waitFor(() -> detail.getChildFragmentManager().findFragmentById(R.id.fragmentlayout) instanceof SupportMapFragment);
    }
}
