package com.pelnobex.campusm.util.timetable.data;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

/**
 * Attendance (V1) reminders: fetching this week's events sets two reminder alarms for each class
 * at a room with a beacon, and an alarm going off posts the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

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
    public void classRemindersAreSetAndDelivered() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "ann", "ann-uni-1", "TIMETABLE", "EXAMS");
        // what the profile's sync would have stored: the attendance (AM) menu item and the room's beacon
        HashMap<String, String> menuItem = new HashMap<>();
        menuItem.put("code", "107");
        menuItem.put("menuRefCode", "AM");
        menuItem.put("desc", "Attendance");
        menuItem.put("order", "7");
        ArrayList<Object> menu = new ArrayList<>();
        menu.add(menuItem);
        app.dh.insertMenuItems("10", menu);
        HashMap<String, String> room = new HashMap<>();
        room.put("posCode", "P-LT1");
        room.put("desc", "Lecture Theatre 1");
        room.put("locCode", "LT1");
        room.put("locRef", "LT1");
        room.put("order", "1");
        room.put("beaconUdid", "F7826DA6-4FA2-4E98-8024-BC5B71E0893E");
        room.put("beaconMajor", "100");
        room.put("beaconMinor", "1");
        room.put("beaconAttendance", "Y");
        ArrayList<Object> rooms = new ArrayList<>();
        rooms.add(room);
        app.dh.insertPositions(rooms, "10");

        TTMain.INSTANCE.timeTableStartupRefresh(app, Calendar.getInstance(), response -> kotlin.Unit.INSTANCE);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // the lab starting in half an hour: 15 and 5 minutes before (reminderPadding, secondReminderPadding)
        assertEquals(2, scheduled.size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            try {
                alarm.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the first reminder and the follow-up, each under its own id
        waitFor(() -> shadowOf(notifications).getNotification(7788) != null && shadowOf(notifications).getNotification(7789) != null);
    }
}
