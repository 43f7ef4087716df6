package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.checkInToTheLecture;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openAttendance;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signInAndSync;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: after checking in, the check-in history (id 50) fetches Ann's check-ins of the week from
 * the server and keeps them for its list.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconCheckinHistroyFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void showsTheCheckInJustMade() throws Exception {
        cmApp app = signInAndSync(true);
        app.setupBeaconMonitor();
        FragmentHolder holder = openAttendance();
        BeaconRegisterFragment register = registerAtLectureTheatre(app, holder);
        checkInToTheLecture(holder, register);

        // as the register's "check previous check-ins" button does
        holder.navigate(50, null);
        BeaconAttendanceSetup.idle();
        BeaconCheckinHistroyFragment history = (BeaconCheckinHistroyFragment) top(holder);
        waitFor(() -> !history.getChildFragmentManager().getFragments().isEmpty());

        AttendanceCheckinRef stored = app.dh.getAttendanceRef("10");
        assertEquals(1, stored.getCheckins().size());
        AttendanceCheckin checkIn = stored.getCheckins().get(0);
        assertEquals("ATT-CHEM101-L1", checkIn.getEventReference());
    }
}
