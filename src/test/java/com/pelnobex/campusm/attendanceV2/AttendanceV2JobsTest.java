package com.pelnobex.campusm.attendanceV2;

import static com.pelnobex.campusm.attendanceV2.AttendanceV2Fixture.recorded;
import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.jobServices.DownloadStudentListJobService;
import com.pelnobex.campusm.attendanceV2.jobServices.UploadEventsJobService;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

import java.time.Duration;
import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.BackendServer;

/**
 * The attendance V2 jobs, each from the signed-in app to what the attendance page is shown, against
 * the backend stand-in. The page's side is played by passing its links to the screen's
 * AttendanceV2WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceV2JobsTest {

    static final String LECTURE = "ATT-CHEM101-L1";
    static final String TUTORIAL = "ATT-CHEM101-T2";
    static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    final AttendanceV2Fixture f = new AttendanceV2Fixture();

    @After
    public void stopServer() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** Job 1: the AM2 menu item opens the student's screen, and the page is given the student's events and config. */
    @Test
    public void menuItemShowsTheStudentsAttendanceState() throws Exception {
        f.signIn("1001", "ann-pass-1", "10");
        f.loadTimetable(AttendanceV2Fixture.STUDENT_TIMETABLE);

        AttendanceV2Fragment fragment = f.openFromMenu();
        assertEquals("student", fragment.screenType);
        WebView webView = fragment.getView().findViewById(R.id.webView_attendance);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/productscreen/attendance/attendance-student"));

        f.pageReady();
        JSONObject state = state();
        assertEquals(1001, state.getJSONObject("user").getInt("personId"));
        assertEquals("Attendance", state.getJSONObject("config").getString("screenTitle"));
        assertNotNull(event(state, LECTURE));
        assertNotNull(event(state, TUTORIAL));
    }

    /** Job 2: a check-in needing beacons is sent with the ranged beacon as evidence and shown validated. */
    @Test
    public void studentChecksInWithTheRoomsBeacon() throws Exception {
        f.signIn("1001", "ann-pass-1", "10");
        f.loadTimetable(AttendanceV2Fixture.STUDENT_TIMETABLE);
        f.openFromMenu();
        f.pageReady();
        f.page("campusm://attendanceValidationsReady?beaconsToRange=" + BEACON_UUID);
        BeaconManager.getInstanceForApplication(f.app).deliverBeacons(Arrays.asList(
                new Beacon(BEACON_UUID, "100", "1", 1.5, -60), new Beacon("0f0f0f0f-0000-0000-0000-000000000001", "1", "1", 0.5, -40)));
        assertEquals(1, AttendanceV2Fragment.getBeaconsList().size());

        f.page("campusm://attendance/student/checkin?eventRef=" + LECTURE + "&needsCrowdsource=true&needsGPS=false");
        assertEquals("waiting", status(LECTURE));
        Intent started = shadowOf(f.app).getNextStartedService();
        assertEquals(UploadEventsJobService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadEventsJobService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        waitFor(() -> "validated".equals(status(LECTURE)));
        assertEquals("beacon", recorded("1001", LECTURE).elementText("evidence"));
        waitFor(() -> "validated".equals(event(state(), LECTURE).optJSONObject("checkinStatus").optString("status")));
    }

    /** A wrong one-time code is refused by the server: nothing is recorded and the event is not validated. */
    @Test
    public void wrongCodeIsNotACheckIn() throws Exception {
        f.signIn("1001", "ann-pass-1", "10");
        f.loadTimetable(AttendanceV2Fixture.STUDENT_TIMETABLE);
        f.openFromMenu();
        f.pageReady();

        f.page("campusm://attendance/student/checkin?eventRef=" + LECTURE + "&otc=1111&needsCrowdsource=false&needsGPS=false");
        Thread.sleep(500);
        idle();
        assertNull(recorded("1001", LECTURE));
        assertTrue(!"validated".equals(status(LECTURE)));
    }

    /** Job 3: a check-in made offline is kept pending and sent by UploadEventsJobService once online. */
    @Test
    public void offlineCheckInIsSentLater() throws Exception {
        f.signIn("1001", "ann-pass-1", "10");
        f.loadTimetable(AttendanceV2Fixture.STUDENT_TIMETABLE);
        f.openFromMenu();
        f.pageReady();
        f.online(false);

        f.page("campusm://attendance/student/checkin?eventRef=" + LECTURE + "&otc=4321&needsCrowdsource=false&needsGPS=false");
        assertEquals("pending", status(LECTURE));
        assertNull(recorded("1001", LECTURE));

        f.online(true);
        Robolectric.buildService(UploadEventsJobService.class).create().startCommand(0, 1);
        waitFor(() -> "validated".equals(status(LECTURE)));
        assertEquals("otc", recorded("1001", LECTURE).elementText("evidence"));
    }

    /** Job 4: the lecturer's screen loads an event's students and checks one in. */
    @Test
    public void lecturerLoadsTheStudentsAndChecksOneIn() throws Exception {
        f.signIn("1002", "bob-pass-1", "11");
        f.loadTimetable(AttendanceV2Fixture.STAFF_TIMETABLE);
        ActionBroker broker = new ActionBroker(f.holder);
        f.holder.performAction(broker.parseUrlAction("campusm://productscreen/attendance/attendance-lecturer", false));
        idle();
        f.fragment = (AttendanceV2Fragment) f.holder.getSupportFragmentManager().findFragmentByTag("56");
        assertEquals("lecturer", f.fragment.screenType);
        f.pageReady();

        f.page("campusm://attendance/lecturer/fetch-students?eventRef=" + LECTURE);
        JobInfo job = ((JobScheduler) f.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(101);
        assertEquals(LECTURE, job.getExtras().getString("eventRef"));
        DownloadStudentListJobService service = Robolectric.buildService(DownloadStudentListJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, 101, job.getExtras(), null, null, 0, false, false, false, null, null, null));
        waitFor(() -> student(LECTURE, "dev.student@example.org") != null);
        assertEquals("none", student(LECTURE, "dev.student@example.org").getJSONObject("checkinStatus").getString("status"));

        f.page("campusm://attendance/lecturer/checkin?eventRef=" + LECTURE + "&otc=&email=dev.student%40example.org&absenceReason=");
        waitFor(() -> "validated".equals(student(LECTURE, "dev.student@example.org").getJSONObject("checkinStatus").optString("status")));
        Element record = recorded("1901", LECTURE);
        assertEquals("lecturer", record.elementText("evidence"));
        assertEquals("1002", record.elementText("byPersonId"));
    }

    /** Job 5: check-ins the server knows of (here one made on another device) are cached and shown. */
    @Test
    public void checkInHistoryIsCachedAndShown() throws Exception {
        f.signIn("1001", "ann-pass-1", "10");
        f.loadTimetable(AttendanceV2Fixture.STUDENT_TIMETABLE);
        Element other = BackendServer.data().element("attendance").element("checkIns").addElement("checkIn");
        for (String[] field : new String[][] {{"checkInId", "1"}, {"personId", "1001"}, {"byPersonId", "1001"}, {"eventRef", LECTURE},
                {"status", "validated"}, {"checkInType", "0"}, {"evidence", "otc"}, {"deviceTime", String.valueOf(System.currentTimeMillis())},
                {"dateRecorded", String.valueOf(System.currentTimeMillis())}}) {
            other.addElement(field[0]).setText(field[1]);
        }

        f.openFromMenu();
        waitFor(() -> "validated".equals(status(LECTURE)));
        f.pageReady();
        assertEquals("validated", event(state(), LECTURE).getJSONObject("checkinStatus").getString("status"));
    }

    /** Job 6: a reminder of the config's template is set before a class and its notification opens the student's screen. */
    @Test
    public void reminderNotificationOpensTheAttendanceScreen() throws Exception {
        f.signIn("1001", "ann-pass-1", "10");
        f.loadTimetable(AttendanceV2Fixture.STUDENT_TIMETABLE);
        // A new config from the server replaces the reminders with ones for the stored events.
        AttendanceV2SettingsManager.setAttendanceV2Data(f.app, new AttendanceV2DataHelper(f.app), AttendanceV2Fixture.productConfig("10"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) f.app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getDataString().contains(TUTORIAL));
        alarms.fireAlarm(alarm);
        idle();

        Notification notification = shadowOf((NotificationManager) f.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Class starting soon", shadowOf(notification).getContentTitle().toString());
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class, launch).setup().get();
        idle();
        AttendanceV2Fragment fragment = (AttendanceV2Fragment) holder.getSupportFragmentManager().findFragmentByTag("56");
        assertEquals("student", fragment.screenType);
    }

    JSONObject state() throws Exception {
        String js = f.pageState();
        return new JSONObject(js.substring("javascript:_mawiSetState(".length(), js.length() - 1));
    }

    static JSONObject event(JSONObject state, String eventRef) throws Exception {
        JSONArray events = state.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (eventRef.equals(events.getJSONObject(i).optString("eventRef"))) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject student(String eventRef, String email) throws Exception {
        JSONArray students = event(state(), eventRef).getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (email.equals(students.getJSONObject(i).optString("email"))) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    String status(String eventRef) {
        CalendarItemV2 event = new AttendanceV2DataHelper(f.app).getAttendanceV2CheckinEventByEventRef(eventRef);
        return event == null ? null : event.getCheckinStatus();
    }
}
