package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.checkInToTheLecture;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: after checking in, the checked-in card's history button opens the check-in history,
 * which fetches Ann's check-ins of the week from the server and keeps them for its list.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconCheckinHistroyFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void showsTheCheckInJustMade() throws Exception {
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        BeaconRegisterFragment register = registerAtLectureTheatre(app, holder);
        checkInToTheLecture(holder, register);

        // the checked-in card's "check previous check-ins"
        register.getView().findViewById(R.id.btnCheckHis).performClick();
        BeaconAttendanceSetup.idle();
        BeaconCheckinHistroyFragment history = (BeaconCheckinHistroyFragment) top(holder);
        waitFor(() -> !history.getChildFragmentManager().getFragments().isEmpty());

        AttendanceCheckinRef stored = app.dh.getAttendanceRef(app.profileId);
        assertEquals(1, stored.getCheckins().size());
        AttendanceCheckin checkIn = stored.getCheckins().get(0);
        assertEquals("ATT-CHEM101-L1", checkIn.getEventReference());
    }
}
