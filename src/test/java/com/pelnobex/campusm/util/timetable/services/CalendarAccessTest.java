package com.pelnobex.campusm.util.timetable.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;
import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.main.TTMain;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import kotlin.Unit;

/**
 * The timetable's startup refresh (calendar views, then this week's events) through each kind of
 * access the CAL service can name: plain credentials, SSO, CMAUTH and OAuth.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAccessTest {

    static final String CMAUTH_TOKEN = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJ1c2VybmFtZSI6ImFubiIsImV4cCI6NDEwMjQ0NDgwMH0.YKoJ_eCjVVhiQWM89xZNWEAB0_FCzQQetqjqstKbQko";

    @BeforeClass
    public static void server() throws Exception {
        // on a port of its own, as other test runs may hold the default one
        BackendServer.start(0, "stubs/backend/data.xml");
    }

    @After
    public void forgetDatabase() throws Exception {
        com.pelnobex.campusm.util.TestDatabase.forget();
    }

    /** The profile's calendar services (CAL and each calendar) with the field set. */
    @SuppressWarnings("unchecked")
    private static void setOnCalendarServices(cmApp app, String field, String value) {
        for (Object service : (ArrayList<Object>) app.profileServices.get(app.profileId)) {
            ((HashMap<String, String>) service).put(field, value);
        }
    }

    private static TTResponse refresh(cmApp app) {
        AtomicReference<TTResponse> response = new AtomicReference<>();
        TTMain.INSTANCE.timeTableStartupRefresh(app, Calendar.getInstance(), r -> {
            response.set(r);
            return Unit.INSTANCE;
        });
        return response.get();
    }

    private static void assertAnnsTimetable() {
        assertEquals(Arrays.asList("TIMETABLE", "EXAMS"), new ArrayList<>(TTStateManager.INSTANCE.getCalendarTypes()));
        HashSet<String> refs = new HashSet<>();
        for (CalendarItem item : TTDataSelector.INSTANCE.getAllEvents()) {
            refs.add(item.getEventRef());
        }
        assertTrue(refs.toString(), refs.contains("ATT-CHEM101-L1"));
    }

    @Test
    public void plainCredentials() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "ann", "ann-uni-1", "TIMETABLE", "EXAMS");
        TTResponse response = refresh(app);
        assertNull(response.getError());
        assertAnnsTimetable();
    }

    @Test
    public void wrongPasswordAsksToSignInAgain() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "ann", "wrong", "TIMETABLE", "EXAMS");
        assertTrue(refresh(app).getReauthRequired());
        assertTrue(TTStateManager.INSTANCE.getCalendarViews().isEmpty());
    }

    @Test
    public void noReplyIsReportedNotWaitedFor() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "ann", "ann-uni-1", "TIMETABLE", "EXAMS");
        app.setToken("oauth-ann-93ac7e", "401", "accessToken", "Bearer", null, -1L);
        setOnCalendarServices(app, "serviceURL", "http://127.0.0.1:9/calendarViews");
        assertNotNull(refresh(app).getError());
        setOnCalendarServices(app, "accessType", "OAUTH");
        assertNotNull(refresh(app).getError());
        setOnCalendarServices(app, "ssoHost", BackendServer.baseUrl());
        assertNotNull(refresh(app).getError());
    }

    @Test
    public void sso() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "", "");
        setOnCalendarServices(app, "ssoHost", BackendServer.baseUrl());
        // the session cookie the organisation's login page left in the web views' cookie store
        CookieManager.getInstance().setCookie(BackendServer.baseUrl() + "/calendarViews", "ssoSession=sso-ann-5d1f0c");
        CookieManager.getInstance().setCookie(BackendServer.baseUrl() + "/retrieveCalendar", "ssoSession=sso-ann-5d1f0c");
        assertNull(refresh(app).getError());
        assertAnnsTimetable();
    }

    @Test
    public void cmauth() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "", "");
        setOnCalendarServices(app, "accessType", "CMAUTH");
        app.setCMAUTHToken("401", CMAUTH_TOKEN);
        assertNull(refresh(app).getError());
        assertAnnsTimetable();
    }

    @Test
    public void oauth() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "", "");
        setOnCalendarServices(app, "accessType", "OAUTH");
        app.setToken("oauth-ann-93ac7e", "401", "accessToken", "Bearer", null, -1L);
        assertNull(refresh(app).getError());
        assertAnnsTimetable();
    }
}
