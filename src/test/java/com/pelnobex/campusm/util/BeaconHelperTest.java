/*
 * Each test signs in through BeaconAttendanceSetup, then reports beacons as in range and reads the
 * app's notifications from the shadow NotificationManager. The attendance question and its answer
 * both appear under BeaconHelper.NOTIFICATION_ATTENDANCE. The two test helpers, notification and
 * text, read that slot. Tapping a notification's action or content fires its PendingIntent. idle
 * then runs the main looper, and waitFor polls until the app's own threads have finished the work.
 * tearDown undoes the setup after each test.
 */
package com.pelnobex.campusm.util;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.LECTURE_THEATRE;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.UUID;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.inRange;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.NFCQRMultipleChoiceDialog;
import com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After the sign-in, the app in the background sees the beacon of the room where
 * Ann's class is on and asks whether to record her attendance: Yes checks her in at the server
 * and says so, No takes the question away. A touchpoint beacon offers its position's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconHelperTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    /** The "record attendance?" question, once the lecture theatre's beacon has been seen. */
    static Notification askedAtTheLecture(cmApp app) throws Exception {
        // inRange is called inside the condition, so the beacon is reported again on each poll
        // until the question appears.
        waitFor(() -> {
            inRange(app, LECTURE_THEATRE);
            return notification(app) != null;
        });
        // Checks that the notification in that slot is the question and not a later message.
        assertTrue(text(app).startsWith("Would you like to record your attendance for"));
        return notification(app);
    }

    @Test
    public void yesChecksIn() throws Exception {
        cmApp app = (cmApp) signIn().getApplication();

        // Action 0 is Yes; send fires it as a tap would.
        askedAtTheLecture(app).actions[0].actionIntent.send();
        idle();
        // The check-in reaches the server from the app's thread, so it is polled for.
        waitFor(() -> !serverCheckIns().isEmpty());

        // Exactly one check-in, in the form serverCheckIns reports it.
        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated LT1 2"), serverCheckIns());
        // The app also keeps a local queue item for the current profile.
        waitFor(() -> app.dh.getCurrentlyCheckedInQueueItem(app.profileId) != null);
        // The confirmation reuses the same notification id, replacing the question.
        waitFor(() -> notification(app) != null && text(app).startsWith("Your attendance has been registered"));
    }

    @Test
    public void noTakesTheQuestionAway() throws Exception {
        cmApp app = (cmApp) signIn().getApplication();

        askedAtTheLecture(app).actions[1].actionIntent.send();
        idle();

        // No removes the notification and nothing is sent to the server.
        assertNull(notification(app));
        assertTrue(serverCheckIns().isEmpty());
    }

    @Test
    public void touchpointBeaconOffersThePositionsActions() throws Exception {
        cmApp app = (cmApp) signIn().getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the Main Library's beacon
        waitFor(() -> {
            // A beacon with the same UUID but other ids from the lecture theatre's.
            inRange(app, new Beacon(UUID, "100", "3", 1.0, -55));
            // The touchpoint's notification is looked for under its own id, apart from the
            // attendance one.
            return shadowOf(notifications).getNotification(87121) != null;
        });

        // Tapping it starts FragmentHolder, which the test launches itself.
        shadowOf(notifications).getNotification(87121).contentIntent.send();
        idle();
        FragmentHolder holder = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
        // the library's two actions (a study room booking, the nearest cafe) to choose from
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("_NFCQRCHOICE") instanceof NFCQRMultipleChoiceDialog);
    }

    /**
     * Returns null when nothing is posted under the attendance id.
     */
    static Notification notification(cmApp app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(BeaconHelper.NOTIFICATION_ATTENDANCE);
    }

    /**
     * Callers check notification first; with none posted there is no text to read.
     */
    static String text(cmApp app) {
        return shadowOf(notification(app)).getContentText().toString();
    }
}
