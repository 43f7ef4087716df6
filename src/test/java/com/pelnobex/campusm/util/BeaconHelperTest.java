package com.pelnobex.campusm.util;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.LECTURE_THEATRE;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.inRange;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signInAndSync;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: the app running in the background sees the beacon of the room where Ann's class is on.
 * With automatic check-in on it checks her in; without, it asks, and Yes checks her in.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconHelperTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void checksInAutomaticallyWhenTheClassBeaconIsSeen() throws Exception {
        cmApp app = signInAndSync(true);
        app.dh.setAutoCheckInPreference(new AttendanceAutoCheckInPreference("10", 1));
        app.setupBeaconMonitor();

        waitFor(() -> {
            inRange(app, LECTURE_THEATRE);
            return app.dh.getCurrentlyCheckedInQueueItem("10") != null;
        });

        AttendanceQueueItem checkedIn = app.dh.getCurrentlyCheckedInQueueItem("10");
        assertEquals("ATT-CHEM101-L1", checkedIn.getEventId());
        assertTrue(checkedIn.isUploaded());
        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated LT1 1"), serverCheckIns());
        assertTrue(text(app).startsWith("Your attendance has been registered for"));
    }

    @Test
    public void asksWithoutAutomaticCheckInAndYesChecksIn() throws Exception {
        cmApp app = signInAndSync(true);
        app.setupBeaconMonitor();

        waitFor(() -> {
            inRange(app, LECTURE_THEATRE);
            return notification(app) != null;
        });
        assertTrue(text(app).startsWith("Would you like to record your attendance for"));

        notification(app).actions[0].actionIntent.send();
        idle();
        waitFor(() -> !serverCheckIns().isEmpty());

        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated LT1 2"), serverCheckIns());
        waitFor(() -> app.dh.getCurrentlyCheckedInQueueItem("10") != null);
    }

    static Notification notification(cmApp app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(BeaconHelper.NOTIFICATION_ATTENDANCE);
    }

    static String text(cmApp app) {
        return shadowOf(notification(app)).getContentText().toString();
    }
}
