package com.pelnobex.campusm.attendanceV2;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.AttendanceCalls;
import backend.BackendServer;

/**
 * What the attendance tests share: a person signed in against the backend stand-in, the attendance
 * product's config enabled, the timetable holding the stand-in's attendance events, and the
 * attendance screen opened from the AM2 menu item.
 */
final class AttendanceV2Fixture {

    static final String STUDENT_TIMETABLE = "course_timetable";
    static final String STAFF_TIMETABLE = "staff_timetable";

    final cmApp app = (cmApp) RuntimeEnvironment.getApplication();
    FragmentHolder holder;
    AttendanceV2Fragment fragment;

    /** Signs the person in (userLogin's result) and runs the startup sync, which brings the AM2 menu item. */
    void signIn(String personId, String password, String profileId) throws Exception {
        app.defaults.setProperty("baseURL", BackendServer.start());
        app.defaults.setProperty("addonURL", BackendServer.baseUrl());
        online(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        Element person = BackendServer.person("personId", personId);
        app.personId = personId;
        app.password = password;
        app.profileId = profileId;
        app.firstName = BackendServer.text(person, "firstName");
        app.surname = BackendServer.text(person, "surname");
        app.deviceToken = "test-device";
        app.refreshState();
        holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
        if (!app.doStartup(holder, false, true)) {
            throw new AssertionError("startup sync failed");
        }
        // The attendance product's instance, as the startup sync delivers it (section products).
        AttendanceV2SettingsManager.setAttendanceV2Data(app, new AttendanceV2DataHelper(app), productConfig(profileId));
    }

    /** Puts the stand-in's attendance events on the person's timetable for this week, as a timetable fetch stores them. */
    void loadTimetable(String calType) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -7);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        List<CalendarItem> items = new ArrayList<>();
        for (Element e : BackendServer.data().element("attendance").elements("event")) {
            CalendarItem item = new CalendarItem();
            item.setEventRef(BackendServer.text(e, "eventRef"));
            item.setDesc1(BackendServer.text(e, "desc1"));
            item.setCalendarName(calType);
            item.setStart(new Date(AttendanceCalls.start(e)));
            item.setEnd(new Date(AttendanceCalls.end(e)));
            item.setCalDate(new Date(AttendanceCalls.start(e)));
            item.setLocCode(BackendServer.text(e, "locCode"));
            item.setLocAdd1(BackendServer.text(AttendanceCalls.location(e), "locAdd1"));
            items.add(item);
        }
        TTDataSelector.INSTANCE.addEventsForCalTypeAndRange(items, calType, start, end);
        TTDataSelector.INSTANCE.saveCalItemsToDatabase(app, Collections.singletonList(calType), start, end);
    }

    /** Opens the attendance screen from the AM2 menu item, as a tap on it does. */
    AttendanceV2Fragment openFromMenu() {
        ActionBroker broker = new ActionBroker(holder);
        holder.performAction(broker.doMenuItem(broker.findMenuIndexFromCode("AM2"), -1));
        idle();
        fragment = (AttendanceV2Fragment) holder.getSupportFragmentManager().findFragmentByTag("56");
        return fragment;
    }

    /** The page asks the app for its state, as it does once loaded. */
    void pageReady() {
        page("campusm://mawi/ready");
    }

    /** The page follows a link: the app's WebViewClient gets it, as from the page. */
    void page(String url) {
        WebView webView = fragment.getView().findViewById(com.pelnobex.campusm.keele.R.id.webView_attendance);
        fragment.webViewClient.shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /** The state last handed to the page (javascript:_mawiSetState(...)). */
    String pageState() {
        WebView webView = fragment.getView().findViewById(com.pelnobex.campusm.keele.R.id.webView_attendance);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = null;
        if (online) {
            caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }


    static String productConfig(String profileId) {
        for (Element content : BackendServer.data().elements("content")) {
            if (profileId.equals(content.attributeValue("profileId"))) {
                for (Element section : content.elements("section")) {
                    if ("products".equals(section.attributeValue("name"))) {
                        return section.element("product").element("instances").element("instance").elementText("config");
                    }
                }
            }
        }
        return null;
    }

    /** The stand-in's record of the person's latest check-in at the event, or null. */
    static Element recorded(String personId, String eventRef) {
        Element found = null;
        for (Element c : BackendServer.data().element("attendance").element("checkIns").elements("checkIn")) {
            if (personId.equals(c.elementText("personId")) && eventRef.equals(c.elementText("eventRef"))) {
                found = c;
            }
        }
        return found;
    }
}
