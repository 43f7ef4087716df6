package com.pelnobex.campusm.service;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.checkInToTheLecture;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.online;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarListFragment;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup;
import com.pelnobex.campusm.fragment.beacons.BeaconRegisterFragment;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A check-in made offline is kept and queued; with the network back, refreshing the
 * check-in history has the upload queue try it at once; while the server doesn't answer the queue
 * waits its retry delay, then sends it: the local record becomes uploaded, the next delay is the
 * retry delay of the settings and the upload is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueServiceTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void sendsTheQueuedCheckInWhenTheNetworkIsBack() throws Exception {
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        BeaconRegisterFragment register = registerAtLectureTheatre(app, holder);

        // The check-in is made offline so it is queued rather than sent.
        online(app, false);
        checkInToTheLecture(holder, register);
        assertFalse(app.dh.getCurrentlyCheckedInQueueItem(app.profileId).isUploaded());
        assertEquals(1, app.dh.getQueueItems().size());
        assertTrue(serverCheckIns().isEmpty());

        online(app, true);
        register.getView().findViewById(R.id.btnCheckHis).performClick();
        BeaconAttendanceSetup.idle();
        Fragment history = top(holder);
        // The history's list is a child fragment and is added after the screen opens.
        waitFor(() -> !history.getChildFragmentManager().getFragments().isEmpty());
        // pulled down to refresh while the server doesn't answer: the upload fails, the queue waits its retry delay
        Element data = BackendServer.data();
        BackendServer.stop();
        CombiCalendarListFragment list = (CombiCalendarListFragment) history.getChildFragmentManager().getFragments().get(0);
        list.onRefresh();
        UploadQueueService queue = app.getUploadQueueService();
        // TIMED_WAITING means the upload thread is sleeping out its retry delay after the failed
        // send.
        waitFor(() -> queue.uploadThread != null && queue.uploadThread.getState() == Thread.State.TIMED_WAITING);
        // The failed upload left the item in the queue.
        assertEquals(1, app.dh.getQueueItems().size());

        // the server back with its data, and the delay over (the queue's wait is on no clock Robolectric
        // moves, so it is ended as its timeout would end it)
        BackendServer.start();
        // The restarted server gets a copy of the kept data as its root.
        BackendServer.data().getDocument().setRootElement(data.createCopy());
        // The interrupt ends the wait early, which the queue handles as it would its timeout, then
        // sends again.
        queue.uploadThread.interrupt();
        waitFor(() -> app.dh.getQueueItems().isEmpty());

        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated LT1 3"), serverCheckIns());
        assertTrue(app.dh.getCurrentlyCheckedInQueueItem(app.profileId).isUploaded());
        // After a success the delay is the setting times 1000, so 60 gives 60000.
        assertEquals(Long.parseLong(app.defaults.getProperty("bgQueueRetryTime")) * 1000, app.currentBgRetryTimeLength);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload notification is posted after the queue empties, so the test waits for it.
        waitFor(() -> shadowOf(notifications).getNotification(4849) != null);
    }
}
