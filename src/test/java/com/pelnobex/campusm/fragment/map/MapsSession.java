package com.pelnobex.campusm.fragment.map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;
import com.pelnobex.councilm.CouncilSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the map tests share: a student's university sign-in from the launcher (the stand-in's
 * data fresh) on a phone at the campus, the maps and locations download it scheduled run when due, then the home screen's
 * Campus map tile; screens are found by the tag they were opened with.
 */
final class MapsSession {

    private MapsSession() {
    }

    /**
     * The phone on the campus with its location allowed, the sign-in from the launcher and the
     * downloads it scheduled; returns the home screen.
     */
    static FragmentHolder signIn() throws Exception {
        // The device's location is set before sign-in, so anything that reads it afterwards, such
        // as Around me's distances, sees these coordinates.
        CouncilSession.deviceAt(SignInTestSupport.appOnBackend(), 52.0058, -2.2718);
        FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        // The scheduled downloads are run now rather than when due, so maps and locations are
        // there before the tile is tapped.
        SignInTestSupport.runScheduledJobs();
        return home;
    }

    /** After a test: the stand-in stopped and the database let go. */
    static void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** A tap on the home screen's Campus map tile: the Locations screen. */
    static ListMapFavFragment locations(FragmentHolder home) throws Exception {
        SignInTestSupport.tapTile(home, "Campus map");
        // 19 is the tag the Locations screen is opened with.
        return screen(home, 19);
    }

    /** A tap on the Locations screen's tab with this title: its page. */
    static <T extends Fragment> T tab(FragmentHolder home, ListMapFavFragment locations, String title) throws Exception {
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The tabs appear only after the locations load, so the title is waited for before its
        // index is taken.
        waitFor(() -> tabIndex(tabs, title) >= 0);
        int index = tabIndex(tabs, title);
        tabs.getTabAt(index).select();
        // the page's options (its search) come with the next frame
        idle();
        // This is the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>", so the page is found by tab index.
        String tag = "android:switcher:" + R.id.viewpager + ":" + index;
        // The page must also be resumed, because it can be added before it is resumed and ready to
        // use.
        waitFor(() -> locations.getChildFragmentManager().findFragmentByTag(tag) != null
                && locations.getChildFragmentManager().findFragmentByTag(tag).isResumed());
        return (T) locations.getChildFragmentManager().findFragmentByTag(tag);
    }

    static int tabIndex(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a missing tab text into "null", which matches no real title,
            // instead of throwing.
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                return i;
            }
        }
        // -1 means the title is not there yet; tab() waits until it is.
        return -1;
    }

    /** The Back key. */
    static void back(FragmentHolder home) {
        home.onBackPressed();
        idle();
    }

    /** The screen opened with this id, once it is there. */
    static <T extends Fragment> T screen(FragmentHolder holder, int id) throws Exception {
        // Both the fragment and its view are required, because a fragment that has been added but
        // not yet created has a null view.
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)) != null
                && holder.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)).getView() != null);
        return (T) holder.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** Runs the main thread's work, with the clock moved on 50 ms for what is posted delayed. */
    static void idle() {
        // Only the main looper is run; the 50 ms move the clock on so that delayed posts due by
        // then run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background work (threads, AsyncTasks, server calls) finish until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 tries 50 ms apart, about 15 s of real time. The real sleep lets background
        // threads move on, and idle() runs what they post to the main thread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a timeout fails here with the condition still
        // false.
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the list's rows, in the view with this id of each row. */
    static ArrayList<String> rows(ListView list, int textId) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with getView(i, null, list), so rows that are not on screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(textId);
            // A row without that view gives null, so each text keeps the same index as its adapter
            // position.
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** Taps the list's row whose text (in the view with this id) reads text. */
    static void tap(ListView list, int textId, String text) {
        // Only the first row with that text is tapped.
        int row = rows(list, textId).indexOf(text);
        assertTrue(text + " in " + rows(list, textId), row >= 0);
        // The row's position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The views under the group whose tag is a position (the map's markers). */
    static ArrayList<View> markers(ViewGroup group) {
        ArrayList<View> markers = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children whose tag is a HashMap count.
            if (group.getChildAt(i).getTag() instanceof HashMap) {
                markers.add(group.getChildAt(i));
            }
        }
        assertNotNull(markers);
        return markers;
    }
}
