package com.pelnobex.campusm.util.timetable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarFragment;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the calendar tests share: a person signed in from the launcher with their university
 * account against the backend stand-in, the screen a home tile opens, and a wait that lets the
 * main thread run.
 */
public final class CalendarTestSupport {

    /**
     * Static, so it lives across tests. tearDown empties it after closing each screen.
     */
    private static final List<FragmentHolder> screens = new ArrayList<>();

    private CalendarTestSupport() {
    }

    /** The stand-in up, then the launcher, the university group and its sign-in with this account; the home screen. */
    public static FragmentHolder signIn(String username, String password) throws Exception {
        // a new install: no timetable kept from an earlier run (its state lives in statics)
        TTMain.INSTANCE.clearData(SignInTestSupport.appOnBackend());
        return shown(SignInTestSupport.signInFromLauncher(username, password));
    }

    /** A home screen the sign-in opened, closed after the test (tearDown). */
    public static FragmentHolder shown(FragmentHolder home) {
        screens.add(home);
        return home;
    }

    /** Taps the home tile of this title and returns the screen it opens (FragmentHolder.navigate's tag). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openTile(FragmentHolder home, String title, String screenId) {
        SignInTestSupport.tapTile(home, title);
        // The tile's fragment may be added by a later main-thread task, so it is looked up again
        // after the wait.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(screenId) != null);
        return (T) home.getSupportFragmentManager().findFragmentByTag(screenId);
    }

    /**
     * After a test: the screens shown are closed once their week agenda has no fetch running, so
     * they stop observing the timetable state (which outlives a test); the timetable, the stand-in
     * and the database are let go.
     */
    public static void tearDown() throws Exception {
        for (FragmentHolder screen : screens) {
            // Only the agenda has a fetch to wait for. Other screens are removed at once.
            Fragment agenda = screen.getSupportFragmentManager().findFragmentByTag("47");
            if (agenda instanceof CombiCalendarFragment) {
                // One available permit is taken as no fetch running. This relies on the semaphore
                // being created with a single permit.
                waitFor(() -> fetchSemaphore(agenda).availablePermits() == 1);
            }
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                // Removes the fragment at once, even after the activity has saved its state. No
                // screen is then observing when the timetable is cleared.
                screen.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
        }
        screens.clear();
        // Cleared only after every screen is removed, so no observer sees the state change.
        TTMain.INSTANCE.clearData((cmApp) org.robolectric.RuntimeEnvironment.getApplication());
        BackendServer.stop();
        TestDatabase.forget();
    }

    private static Semaphore fetchSemaphore(Fragment agenda) {
        try {
            Field field = CombiCalendarFragment.class.getDeclaredField("fetchSemaphore");
            field.setAccessible(true);
            return (Semaphore) field.get(agenda);
        } catch (ReflectiveOperationException e) {
            // Ends tearDown as a test failure, since the wait cannot run without the semaphore.
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread's tasks until the condition holds (at most a minute). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline: 60000 ms with 50 ms sleeps is about 1200 passes. Each pass idles
        // the main looper, and each sleep lets background threads run.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws, so waitFor returns normally only when the condition held.
        fail("timed out");
    }
}
