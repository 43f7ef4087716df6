package com.pelnobex.campusm.service;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.checkInToTheLecture;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.online;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openAttendance;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signInAndSync;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarListFragment;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup;
import com.pelnobex.campusm.fragment.beacons.BeaconRegisterFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: a check-in made offline is kept and queued; with the network back, refreshing the
 * check-in history has the upload queue send it, and the local record becomes uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueServiceTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void sendsTheQueuedCheckInWhenTheNetworkIsBack() throws Exception {
        cmApp app = signInAndSync(true);
        // bound at the app's start when beacons are deployed (UploadQueueServiceConnection)
        app.uploadQueueService = Robolectric.setupService(UploadQueueService.class);
        app.setupBeaconMonitor();
        FragmentHolder holder = openAttendance();
        BeaconRegisterFragment register = registerAtLectureTheatre(app, holder);

        online(app, false);
        checkInToTheLecture(holder, register);
        assertFalse(app.dh.getCurrentlyCheckedInQueueItem("10").isUploaded());
        assertEquals(1, app.dh.getQueueItems().size());
        assertTrue(serverCheckIns().isEmpty());

        online(app, true);
        holder.navigate(50, null);
        BeaconAttendanceSetup.idle();
        Fragment history = top(holder);
        waitFor(() -> !history.getChildFragmentManager().getFragments().isEmpty());
        ((CombiCalendarListFragment) history.getChildFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> app.dh.getQueueItems().isEmpty());

        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated LT1 3"), serverCheckIns());
        assertTrue(app.dh.getCurrentlyCheckedInQueueItem("10").isUploaded());
    }
}
