package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "Around me" tab: the positions shown on the maps, nearest to the device's location first,
 * each opening its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AroundHereTest {

    @Test
    public void positionsNearestFirst() throws Exception {
        cmApp app = MapsSession.signIn();
        MapsSession.deviceAt(app, 52.0058, -2.2718);
        FragmentHolder holder = MapsSession.holder();
        MapsSession.openMenu(app, holder, "LOC");
        ListMapFavFragment locations = screen(holder, 19);
        locations.viewPager.setCurrentItem(3);
        String tag = "android:switcher:" + R.id.viewpager + ":3";
        waitFor(() -> locations.getChildFragmentManager().findFragmentByTag(tag) != null
                && ((AroundHereFragment) locations.getChildFragmentManager().findFragmentByTag(tag)).results.size() == 8);
        AroundHereFragment around = (AroundHereFragment) locations.getChildFragmentManager().findFragmentByTag(tag);
        ListView list = around.getView().findViewById(R.id.lvList);
        // the 8 positions shown on the maps (the teaching rooms lie further away)
        assertEquals(Arrays.asList("Main Library", "Library PC room", "Union Cafe", "Science Library", "Engineering lab", "City Lecture Theatre"),
                rows(list, R.id.tvTitle).subList(0, 6));

        tap(list, R.id.tvTitle, "Union Cafe");
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("22") != null);
        assertEquals("104", holder.getSupportFragmentManager().findFragmentByTag("22").getArguments().getString("posCode"));
    }
}
