package com.pelnobex.campusm.util.timetable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarFragment;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the calendar tests share: a person signed in on a profile against the backend stand-in
 * (backend.BackendServer, started by the tests) with the network up, the calendar credentials they would enter in the
 * app's password prompt, and a wait that lets the main thread run.
 */
public final class CalendarTestSupport {

    private static final List<ActivityController<FragmentHolder>> screens = new ArrayList<>();

    private CalendarTestSupport() {
    }

    /** The app's main screen, shown. */
    public static FragmentHolder showMainScreen() {
        ActivityController<FragmentHolder> screen = Robolectric.buildActivity(FragmentHolder.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Closes the main screens a test showed, once their week agenda has no fetch running, so their
     * screens stop observing the timetable state (which outlives a test) before the next test.
     */
    public static void closeScreens() {
        for (ActivityController<FragmentHolder> screen : screens) {
            Fragment agenda = screen.get().getSupportFragmentManager().findFragmentByTag("47");
            if (agenda instanceof CombiCalendarFragment) {
                waitFor(() -> fetchSemaphore(agenda).availablePermits() == 1);
            }
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * Signs in as the app does (setup on the profile, then the startup sync, which brings the
     * profile's services) and stores the directory username and password for the calendar services.
     * Starts without timetable data.
     */
    public static cmApp signIn(String profileId, String email, String password, String uniUser, String uniPassword, String... calTypes) {
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.defaults.setProperty("baseURL", BackendServer.baseUrl());
        app.defaults.setProperty("addonURL", BackendServer.baseUrl());
        app.profileId = profileId;
        assertTrue(app.doSetup(null, "", "", email, password, Boolean.TRUE, Boolean.FALSE));
        assertTrue(app.doStartup(null, false, true));
        app.setCredentialsForService("CAL", uniUser, uniPassword);
        for (String calType : calTypes) {
            app.setCredentialsForService(calType, uniUser, uniPassword);
        }
        TTMain.INSTANCE.clearData(app);
        return app;
    }

    private static Semaphore fetchSemaphore(Fragment agenda) {
        try {
            Field field = CombiCalendarFragment.class.getDeclaredField("fetchSemaphore");
            field.setAccessible(true);
            return (Semaphore) field.get(agenda);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread's tasks until the condition holds (at most a minute). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
