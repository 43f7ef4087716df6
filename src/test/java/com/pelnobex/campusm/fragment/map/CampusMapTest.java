package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.markers;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A category's positions shown on the campus image map: the map image and the category's pin
 * are downloaded into the image cache, a pin is placed per position, and a pin's popup opens the
 * position's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusMapTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void categoryOnTheCampusMap() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        cmApp app = (cmApp) holder.getApplication();
        CatalogListFragment campus = MapsSession.tab(holder, MapsSession.locations(holder), "Main campus");
        tap(campus.listView, R.id.detail, "Libraries");
        PositionListFragment libraries = screen(holder, 21);
        libraries.getView().findViewById(R.id.showOnMap).performClick();

        CampusMapFragment map = screen(holder, 23);
        ViewGroup root = map.getView().findViewById(R.id.rootView);
        waitFor(() -> map.mapBitmap != null && markers(root).size() == 2);
        // zoomed in so that both libraries fill the view (from the viewer's first, largest zoom)
        assertTrue(map.campusMapViewer.getSaveScale() > 1f && map.campusMapViewer.getSaveScale() < 3f);
        // the category's own pin, downloaded for the markers
        String pin = (String) ((HashMap) app.dh.getCats("M1", app.profileId).get(0)).get("img");
        assertNotNull(map.imageLoader.getBitMapImage(pin));

        View library = null;
        for (View marker : markers(root)) {
            if ("101".equals(((HashMap) marker.getTag()).get("posCode"))) {
                library = marker;
            }
        }
        library.performClick();
        MapsSession.idle();
        assertEquals(View.VISIBLE, map.popupView.getVisibility());
        map.popupView.performClick();
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("22") != null);
        assertEquals("101", holder.getSupportFragmentManager().findFragmentByTag("22").getArguments().getString("posCode"));
    }
}
