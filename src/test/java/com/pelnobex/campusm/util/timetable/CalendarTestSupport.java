package com.pelnobex.campusm.util.timetable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

/**
 * What the calendar tests share: a person signed in on a profile against the backend stand-in
 * (backend.BackendServer, started by the tests) with the network up, the calendar credentials they would enter in the
 * app's password prompt, and a wait that lets the main thread run.
 */
public final class CalendarTestSupport {

    private CalendarTestSupport() {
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

    /** Runs the main thread's tasks until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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
