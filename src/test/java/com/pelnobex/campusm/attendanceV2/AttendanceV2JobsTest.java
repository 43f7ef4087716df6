package com.pelnobex.campusm.attendanceV2;

import static com.pelnobex.campusm.attendanceV2.AttendanceV2Fixture.recorded;
import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.jobServices.DownloadStudentListJobService;
import com.pelnobex.campusm.attendanceV2.jobServices.UploadEventsJobService;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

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
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AttendanceCalls;
import backend.BackendServer;

/**
 * The attendance V2 jobs, each from a university sign-in through the attendance tile to what the
 * attendance page is shown, against the backend stand-in. The page's side is played by passing its links to the screen's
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
        com.pelnobex.campusm.util.timetable.main.TTMain.INSTANCE.clearData(f.app);
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** The attendance tile opens the student's screen, and the page is given the student's events from the timetable. */
    @Test
    public void tileShowsTheStudentsAttendanceState() throws Exception {
        f.signIn("ann", "ann-uni-1");

        AttendanceV2Fragment fragment = f.openFromTile();
        assertEquals("student", fragment.screenType);
        WebView webView = fragment.getView().findViewById(R.id.webView_attendance);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/productscreen/attendance/attendance-student"));

        f.pageReady();
        waitFor(() -> event(state(), LECTURE) != null && event(state(), TUTORIAL) != null);
        assertEquals(Integer.parseInt(f.app.personId), state().getJSONObject("user").getInt("personId"));
        assertEquals("Attendance", state().getJSONObject("config").getString("screenTitle"));
    }

    /** A refused calendar password is asked for on the screen, and the timetable is fetched again with the new one. */
    @Test
    public void refusedCalendarPasswordIsAskedFor() throws Exception {
        f.signIn("ann", "ann-uni-1");
        // since the sign-in, the university password was changed elsewhere and a class was added
        for (Element account : BackendServer.data().element("directory").elements("account")) {
            if ("ann".equals(account.elementText("username"))) {
                account.element("password").setText("ann-uni-2");
            }
        }
        Element added = null;
        for (Element event : BackendServer.data().element("calendar").element("events").elements("event")) {
            if ("ann".equals(event.elementText("username")) && LECTURE.equals(event.elementText("eventRef"))) {
                added = event.createCopy();
            }
        }
        added.element("eventRef").setText("CAL-ADDED");
        added.element("startMinutes").setText("120");
        BackendServer.data().element("calendar").element("events").add(added);
        f.openFromTile();
        f.pageReady();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("ann-uni-2");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> event(state(), "CAL-ADDED") != null);
    }

    /** A check-in needing beacons is sent with the ranged beacon as evidence and shown validated. */
    @Test
    public void studentChecksInWithTheRoomsBeacon() throws Exception {
        openStudentScreen();
        f.page("campusm://attendanceValidationsReady?beaconsToRange=" + BEACON_UUID);
        BeaconManager.getInstanceForApplication(f.app).deliverBeacons(Arrays.asList(
                new Beacon(BEACON_UUID, "100", "1", 1.5, -60), new Beacon("0f0f0f0f-0000-0000-0000-000000000001", "1", "1", 0.5, -40)));
        assertEquals(1, AttendanceV2Fragment.getBeaconsList().size());

        f.page("campusm://attendance/student/checkin?eventRef=" + LECTURE + "&needsCrowdsource=true&needsGPS=false");
        waitFor(() -> "waiting".equals(status(LECTURE)));
        runStartedUploadService();
        // the check-in goes 10 s after the service has it (ranging time), however long that takes
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return "validated".equals(status(LECTURE));
        });
        assertEquals("beacon", recorded(f.app.personId, LECTURE).elementText("evidence"));
        waitFor(() -> "validated".equals(event(state(), LECTURE).optJSONObject("checkinStatus").optString("status")));
    }

    /** The class's one-time code checks the student in: the stand-in records it and the page shows it validated. */
    @Test
    public void checkInWithTheClassCode() throws Exception {
        openStudentScreen();

        f.page("campusm://attendance/student/checkin?eventRef=" + LECTURE + "&otc=" + code(LECTURE) + "&needsCrowdsource=false&needsGPS=false");
        waitFor(() -> "validated".equals(status(LECTURE)));
        assertEquals("otc", recorded(f.app.personId, LECTURE).elementText("evidence"));
        waitFor(() -> "validated".equals(event(state(), LECTURE).optJSONObject("checkinStatus").optString("status")));
    }

    /** A check-in made offline is kept pending and sent once the network is back and the screen is opened again. */
    @Test
    public void offlineCheckInIsSentWhenTheNetworkReturns() throws Exception {
        openStudentScreen();
        f.online(false);

        f.page("campusm://attendance/student/checkin?eventRef=" + LECTURE + "&otc=" + code(LECTURE) + "&needsCrowdsource=false&needsGPS=false");
        waitFor(() -> "pending".equals(status(LECTURE)));
        assertNull(recorded(f.app.personId, LECTURE));

        f.online(true);
        f.home.onBackPressed();
        f.openFromTile();
        runStartedUploadService();
        waitFor(() -> "validated".equals(status(LECTURE)));
        assertEquals("otc", recorded(f.app.personId, LECTURE).elementText("evidence"));
    }

    /** The lecturer's screen loads an event's students and checks one in. */
    @Test
    public void lecturerLoadsTheStudentsAndChecksOneIn() throws Exception {
        f.signIn("bob", "bob-uni-1");
        f.openFromTile();
        assertEquals("lecturer", f.fragment.screenType);
        f.pageReady();

        f.page("campusm://attendance/lecturer/fetch-students?eventRef=" + LECTURE);
        JobInfo job = ((JobScheduler) f.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(101);
        assertEquals(LECTURE, job.getExtras().getString("eventRef"));
        DownloadStudentListJobService service = Robolectric.buildService(DownloadStudentListJobService.class).create().get();
        // the job stays open while the list downloads, and is finished after it
        assertTrue(service.onStartJob(new JobParameters(null, null, 101, job.getExtras(), null, null, 0, false, false, false, null, null, null)));
        waitFor(() -> student(LECTURE, "dev.student@example.org") != null);
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertEquals("none", student(LECTURE, "dev.student@example.org").getJSONObject("checkinStatus").getString("status"));

        f.page("campusm://attendance/lecturer/checkin?eventRef=" + LECTURE + "&otc=&email=dev.student%40example.org&absenceReason=");
        waitFor(() -> "validated".equals(student(LECTURE, "dev.student@example.org").getJSONObject("checkinStatus").optString("status")));
        Element record = recorded("1901", LECTURE);
        assertEquals("lecturer", record.elementText("evidence"));
        assertEquals(f.app.personId, record.elementText("byPersonId"));
    }

    /** Check-ins the server knows of (here one made on another device) are cached and shown. */
    @Test
    public void checkInHistoryIsCachedAndShown() throws Exception {
        f.signIn("ann", "ann-uni-1");
        Element other = BackendServer.data().element("attendance").element("checkIns").addElement("checkIn");
        for (String[] field : new String[][] {{"checkInId", "1"}, {"personId", f.app.personId}, {"byPersonId", f.app.personId}, {"eventRef", LECTURE},
                {"status", "validated"}, {"checkInType", "0"}, {"evidence", "otc"}, {"deviceTime", String.valueOf(System.currentTimeMillis())},
                {"dateRecorded", String.valueOf(System.currentTimeMillis())}}) {
            other.addElement(field[0]).setText(field[1]);
        }

        f.openFromTile();
        f.pageReady();
        waitFor(() -> "validated".equals(event(state(), LECTURE).getJSONObject("checkinStatus").getString("status")));
    }

    /** A reminder of the config's template is set before a class and its notification opens the student's screen. */
    @Test
    public void reminderNotificationOpensTheAttendanceScreen() throws Exception {
        openStudentScreen();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) f.app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> reminder(alarms) != null);
        alarms.fireAlarm(reminder(alarms));
        idle();

        Notification notification = null;
        for (Notification n : shadowOf((NotificationManager) f.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Class starting soon".equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                notification = n;
            }
        }
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class, launch).setup().get();
        idle();
        AttendanceV2Fragment fragment = (AttendanceV2Fragment) holder.getSupportFragmentManager().findFragmentByTag("56");
        assertEquals("student", fragment.screenType);
    }

    /**
     * Another screen (the Library's tabbed web app) opened over the attendance screen, then Home and
     * back: the Library with its title and two tabs; Back shows the attendance screen again.
     */
    @Test
    public void anotherScreenOverItThenHome() throws Exception {
        f.signIn("ann", "ann-uni-1");
        f.home = SignInTestSupport.launchAgain().get();
        f.openFromTile();
        SignInTestSupport.tapTile(f.home, "Library");
        TabLayout tabs = f.home.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        SignInTestSupport.awayAndBack(() -> { });
        assertEquals("Library", String.valueOf(f.home.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());

        f.home.onBackPressed();
        idle();
        assertTrue(f.fragment.isResumed() && f.fragment.isVisible());
        assertEquals(View.GONE, tabs.getVisibility());
    }

    /** The student from the launcher, on the attendance screen with the week's events given to the page. */
    void openStudentScreen() throws Exception {
        f.signIn("ann", "ann-uni-1");
        f.openFromTile();
        f.pageReady();
        waitFor(() -> event(state(), LECTURE) != null);
    }

    /** The upload services the app started, run as the system would. */
    void runStartedUploadService() {
        for (Intent started = shadowOf(f.app).getNextStartedService(); started != null; started = shadowOf(f.app).getNextStartedService()) {
            if (UploadEventsJobService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(UploadEventsJobService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** The alarm of the reminder before the tutorial, or null. */
    static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && String.valueOf(shadowOf(alarm.operation).getSavedIntent().getDataString()).contains(TUTORIAL)) {
                return alarm;
            }
        }
        return null;
    }

    /** The one-time code the lecturer shows in class. */
    static String code(String eventRef) {
        return AttendanceCalls.event(eventRef).elementText("code");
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
