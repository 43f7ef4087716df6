package com.pelnobex.campusm.fragment.map;

import static com.pelnobex.campusm.fragment.map.MapsSession.rows;
import static com.pelnobex.campusm.fragment.map.MapsSession.screen;
import static com.pelnobex.campusm.fragment.map.MapsSession.tap;
import static com.pelnobex.campusm.fragment.map.MapsSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * A real-time category (computer rooms): its list asks the category's service (PCAVAIL) for the
 * rooms' notes, shows them under the rooms and keeps them with the positions; a pull of the list
 * asks again, and a failed ask leaves the notes as they were and lets the next pull ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeNotesTest {

    @After
    public void stop() throws Exception {
        MapsSession.stop();
    }

    /** Locations -> Main campus -> Computer rooms. */
    static PositionListFragment computerRooms(FragmentHolder holder) throws Exception {
        CatalogListFragment campus = MapsSession.tab(holder, MapsSession.locations(holder), "Main campus");
        tap(campus.listView, R.id.detail, "Computer rooms");
        // The category's position list opens as screen 21.
        return screen(holder, 21);
    }

    @Test
    public void freePcsShownAndKept() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        cmApp app = (cmApp) holder.getApplication();
        PositionListFragment rooms = computerRooms(holder);
        // The notes come from the service after the list is shown; the test waits for the first
        // one before comparing the whole column.
        waitFor(() -> "28 of 40 PCs free".equals(rows(rooms.listView, R.id.notes).get(0)));
        assertEquals(Arrays.asList("28 of 40 PCs free", "No PCs free"), rows(rooms.listView, R.id.notes));
        // The second room's note is also written to the database under posCode 202, so it outlives
        // the list.
        assertEquals("No PCs free", app.dh.getLocFromPosCode("202", app.profileId).get("note"));
    }

    /** Pulls the list down from its top, as the user does to refresh it. */
    static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        // This is a press near the top, a drag of 390 px down within 200 ms, and a release, which
        // the pull-to-refresh attacher takes as a pull.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void failedRefreshKeepsTheNotesAndCanBeRepeated() throws Exception {
        FragmentHolder holder = MapsSession.signIn();
        PositionListFragment rooms = computerRooms(holder);
        waitFor(() -> "28 of 40 PCs free".equals(rows(rooms.listView, R.id.notes).get(0)));

        // the service's gateway password changes and two more PCs are taken
        Element pcs = BackendServer.data().element("locations").element("pcAvailability");
        // With a password the app doesn't send, the gateway refuses the next ask, so the pull
        // fails.
        pcs.addAttribute("authPass", "changed");
        // Had the ask succeeded, 14 in use would show 26 of 40 free; the old note must stay.
        pcs.element("room").addAttribute("inUse", "14");
        PullToRefreshAttacher refresher = PullToRefreshAttacher.get(holder);
        pull(rooms.listView);
        // This waits for the refresh to end, failure included, before the notes are checked.
        waitFor(() -> !refresher.isRefreshing());
        assertEquals("28 of 40 PCs free", rows(rooms.listView, R.id.notes).get(0));

        // the gateway takes the app's password again: a new pull brings the new count
        pcs.addAttribute("authPass", "pc-3Lm8");
        pull(rooms.listView);
        // A second pull starts a new ask, so the failed one released the refresher.
        assertTrue(refresher.isRefreshing());
        waitFor(() -> "26 of 40 PCs free".equals(rows(rooms.listView, R.id.notes).get(0)) && !refresher.isRefreshing());
        // This puts back 12 in use, the count behind the 28 of 40 the other test expects.
        pcs.element("room").addAttribute("inUse", "12");
    }
}
