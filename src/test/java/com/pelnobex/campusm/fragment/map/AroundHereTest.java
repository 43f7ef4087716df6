package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "Around me" tab: the positions shown on the maps, nearest to the device's location first,
 * each opening its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AroundHereTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    @Test
    public void positionsNearestFirst() throws Exception {
        FragmentHolder home = MapsSession.signIn();
        ListMapFavFragment locations = MapsSession.locations(home);
        AroundHereFragment around = MapsSession.tab(home, locations, "Around me");
        // The results fill in after sign-in, so all 8 must be there before their order is read.
        waitFor(() -> around.results.size() == 8);
        ListView list = around.getView().findViewById(R.id.lvList);
        // the 8 positions shown on the maps (the teaching rooms lie further away)
        assertEquals(Arrays.asList("Main Library", "Library PC room", "Union Cafe", "Science Library", "Engineering lab", "City Lecture Theatre"),
                rows(list, R.id.tvTitle).subList(0, 6));

        tap(list, R.id.tvTitle, "Union Cafe");
        // A tapped row opens the detail screen (tag 22) with the position's code as argument;
        // Union Cafe's is "104".
        assertEquals("104", screen(home, 22).getArguments().getString("posCode"));
    }
}
