/*
 * Checks that the default-map button on a map's categories page is remembered between visits to
 * Locations. Tapping it on City site switches its content description to checked. Back, then
 * reopening Locations, leaves both the pager and the tab bar on index 1. Tapping the button again
 * switches it to unchecked.
 */
package com.pelnobex.campusm.fragment.map;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "default map" button of a map's categories: it ticks, and Locations opened again opens on
 * that map; a second tap undoes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultMapTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void locationsOpensOnTheDefaultMap() throws Exception {
        FragmentHolder home = MapsSession.signIn();
        ListMapFavFragment locations = MapsSession.locations(home);
        CatalogListFragment city = MapsSession.tab(home, locations, "City site");
        View button = city.getView().findViewById(R.id.btnDefault);
        button.performClick();
        // The button's state is read only from its content description, so the test depends on
        // these exact strings.
        assertEquals("default_map_checked", button.getContentDescription());

        MapsSession.back(home);
        ListMapFavFragment again = MapsSession.locations(home);
        MapsSession.waitFor(() -> again.viewPager.getAdapter() != null);
        // City site is the second tab (index 1), so the pager and the tab bar both opening there
        // show that the saved default is used.
        assertEquals(1, again.viewPager.getCurrentItem());
        assertEquals(1, ((TabLayout) home.findViewById(R.id.tabs)).getSelectedTabPosition());
        CatalogListFragment shown = MapsSession.tab(home, again, "City site");
        View ticked = shown.getView().findViewById(R.id.btnDefault);
        assertEquals("default_map_checked", ticked.getContentDescription());
        ticked.performClick();
        assertEquals("default_map_unchecked", ticked.getContentDescription());
    }
}
