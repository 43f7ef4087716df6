package com.pelnobex.campusm.fragment.map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.ActionBroker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the map tests share: a student signed in on the Students profile (10) of the backend
 * stand-in, with the profile's startup sync and the sync of its maps and locations, then the main
 * screen; screens are found by the id they were opened with.
 */
final class MapsSession {

    private MapsSession() {
    }

    /**
     * Ann signed in on profile 10, with the startup sync, the locations stored and her favourites
     * fetched.
     */
    static cmApp signIn() throws Exception {
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        app.defaults.setProperty("baseURL", BackendServer.start());
        app.profileId = "10";
        // the database outlives a test: a run starts without the startup data of an earlier one
        app.dh.deleteAllStartupData();
        assertTrue(app.doSetup(null, "", "", "ann.student@example.org", "ann-pass-1", Boolean.TRUE, Boolean.FALSE));
        assertTrue(app.doStartup(null, false, true));
        assertTrue(app.getCachedMapPositions(app));
        app.getFavourites(null);
        com.pelnobex.campusm.startup.SignInTestSupport.setOnline(app, true);
        return app;
    }

    /** The device's location: fine location granted and a GPS fix at the point. */
    static void deviceAt(cmApp app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** The main screen, without the home page. */
    static FragmentHolder holder() {
        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class).create(new Bundle()).start().resume().visible().get();
        idle();
        return holder;
    }

    /** Opens the menu item with this reference code, as a tap on it does. */
    static void openMenu(cmApp app, FragmentHolder holder, String refCode) {
        for (int i = 0; i < app.menu.size(); i++) {
            if (refCode.equals(((HashMap) app.menu.get(i)).get("menuRefCode"))) {
                holder.performAction(new ActionBroker(holder).doMenuItem(i, -1));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + refCode);
    }

    /** The screen opened with this id, once it is there. */
    static <T extends Fragment> T screen(FragmentHolder holder, int id) throws Exception {
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)) != null
                && holder.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)).getView() != null);
        return (T) holder.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** Runs the main thread's work, with the clock moved on 50 ms for what is posted delayed. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background work (threads, AsyncTasks, server calls) finish until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the list's rows, in the view with this id of each row. */
    static ArrayList<String> rows(ListView list, int textId) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** Taps the list's row whose text (in the view with this id) reads text. */
    static void tap(ListView list, int textId, String text) {
        int row = rows(list, textId).indexOf(text);
        assertTrue(text + " in " + rows(list, textId), row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The views under the group whose tag is a position (the map's markers). */
    static ArrayList<View> markers(ViewGroup group) {
        ArrayList<View> markers = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getTag() instanceof HashMap) {
                markers.add(group.getChildAt(i));
            }
        }
        assertNotNull(markers);
        return markers;
    }
}
