package com.pelnobex.campusm.blendedcalendar;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

/**
 * The attendance check-in history fetch of the calendar (CombiCalendarHelper.retrieveAttendanceCheckinItems):
 * the person's check-ins in the range are fetched and stored for the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinHistoryFetchTest {

    @BeforeClass
    public static void server() throws Exception {
        // on a port of its own, as other test runs may hold the default one
        BackendServer.start(0, "stubs/backend/data.xml");
    }

    @After
    public void forgetDatabase() throws Exception {
        com.pelnobex.campusm.util.TestDatabase.forget();
    }

    @Test
    public void checkinsOfTheRangeAreFetchedAndStored() throws Exception {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "ann", "ann-uni-1");
        // a check-in made earlier with the class's code, as the attendance screen sends it
        HttpURLConnection post = (HttpURLConnection) new URL(BackendServer.baseUrl() + "/attendanceCheckIn").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("<attendanceCheckInRequest><personId>" + app.personId + "</personId><password>" + app.password
                    + "</password><eventRef>ATT-CHEM101-L1</eventRef><checkInType>0</checkInType><otc>4321</otc></attendanceCheckInRequest>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        CombiCalendarHelper.retrieveAttendanceCheckinItems(activity, new OnUpdateListener() {
            @Override
            public void onUpdateComplete() {
                done.set(true);
            }

            @Override
            public void onPasswordRequired(String message) {
            }

            @Override
            public void onError(String message) {
            }
        }, new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L));
        waitFor(done::get);

        boolean stored = false;
        for (AttendanceCheckin checkin : app.dh.getAttendanceRef("10").getCheckins()) {
            stored |= "ATT-CHEM101-L1".equals(checkin.getEventReference()) && app.personId.equals(checkin.getPersonId());
        }
        assertTrue(stored);
    }
}
