package com.pelnobex.campusm.attendanceV2;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import org.dom4j.Element;

import backend.BackendServer;

/**
 * What the attendance tests share: the backend stand-in, a person signed in from the launcher
 * with their university account (location and Bluetooth allowed before), and the attendance
 * screen opened from the home screen's attendance tile.
 */
final class AttendanceV2Fixture {

    /**
     * signIn sets app and home, and openFromTile sets fragment; page() and pageState() need both
     * to have run first.
     */
    cmApp app;
    FragmentHolder home;
    AttendanceV2Fragment fragment;

    void signIn(String username, String password) throws Exception {
        app = SignInTestSupport.appOnBackend();
        // a new install: no timetable kept from an earlier run (its state lives in statics)
        TTMain.INSTANCE.clearData(app);
        // Permissions are granted before the sign-in, so the attendance screen never asks for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        home = SignInTestSupport.signInFromLauncher(username, password);
    }

    /** Opens the attendance screen from its home tile, as a tap on it does. */
    AttendanceV2Fragment openFromTile() {
        SignInTestSupport.tapTile(home, "Attendance");
        idle();
        // The tile's fragment is found by its tag. If the tap added no fragment this is null, and
        // later calls on the fixture fail.
        fragment = (AttendanceV2Fragment) home.getSupportFragmentManager().findFragmentByTag("56");
        return fragment;
    }

    /** The page asks the app for its state, as it does once loaded. */
    void pageReady() {
        page("campusm://mawi/ready");
    }

    /** The page follows a link: the app's WebViewClient gets it, as from the page. */
    void page(String url) {
        WebView webView = fragment.getView().findViewById(com.pelnobex.campusm.keele.R.id.webView_attendance);
        // The fragment's client is called directly, since Robolectric's WebView loads no page.
        // Whether the client handled the URL is not checked.
        fragment.webViewClient.shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /** The state last handed to the page (javascript:_mawiSetState(...)). */
    String pageState() {
        WebView webView = fragment.getView().findViewById(com.pelnobex.campusm.keele.R.id.webView_attendance);
        // Only the last evaluated script is kept, so an earlier state handed to the page can no
        // longer be read.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    void online(boolean online) {
        SignInTestSupport.setOnline(app, online);
    }

    /** The stand-in's record of the person's latest check-in at the event, or null. */
    static Element recorded(String personId, String eventRef) {
        // The loop keeps the last match, so with check-ins in the order they were recorded it
        // returns the latest. It returns null if there is none.
        Element found = null;
        for (Element c : BackendServer.data().element("attendance").element("checkIns").elements("checkIn")) {
            if (personId.equals(c.elementText("personId")) && eventRef.equals(c.elementText("eventRef"))) {
                found = c;
            }
        }
        return found;
    }
}
