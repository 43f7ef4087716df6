package com.pelnobex.campusm.util.timetable.data;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendance (V1) class reminders: once the sign-in's downloads bring the rooms, the week's
 * classes at a room with a beacon have their reminder alarms, and an alarm going off posts the
 * reminder (the first and the follow-up under ids of their own).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void classRemindersAreSetAndDelivered() throws Exception {
        cmApp app = (cmApp) BeaconAttendanceSetup.signIn().getApplication();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (String.valueOf(shadowOf(alarm.operation).getSavedIntent().getDataString()).startsWith("customReminder://")) {
                reminders.add(alarm);
            }
        }
        assertFalse(reminders.isEmpty());

        for (ShadowAlarmManager.ScheduledAlarm reminder : reminders) {
            alarms.fireAlarm(reminder);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(7788) != null && shadowOf(notifications).getNotification(7789) != null);
    }
}
