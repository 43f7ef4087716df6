package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.LECTURE_THEATRE;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.SEMINAR_ROOM;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.inRange;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openRegister;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.rows;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: after a university sign-in, the attendance tile's register lists the classes at the
 * beacons in range: Ann's class from her timetable, and for a room with no class of hers, the
 * class the room's calendar (ROOMCAL) has running there; without beacons deployed the tile shows
 * the not-available page.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRegisterFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void listsClassesAndRoomsAtTheBeaconsInRange() throws Exception {
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        BeaconRegisterFragment register = openRegister(holder);

        waitFor(() -> {
            inRange(app, LECTURE_THEATRE, SEMINAR_ROOM);
            return rows(register).contains("1 Biology 110 seminar") && rows(register).contains("0 Chemistry 101 lecture");
        });

        List<String> rows = rows(register);
        assertTrue(rows.toString(), rows.contains("0 Chemistry 101 lecture"));
        // the room's row gives way to the class its calendar has running there
        assertTrue(rows.toString(), rows.contains("1 Biology 110 seminar"));
    }

    @Test
    public void showsTheNotAvailablePageWithoutBeacons() throws Exception {
        FragmentHolder holder = signIn();
        // an organisation without beacons
        ((cmApp) holder.getApplication()).defaults.setProperty("beaconsDeployed", "N");
        SignInTestSupport.tapTile(holder, "Class check-in");

        assertEquals(BeaconFlagNotAvailableFragment.class, top(holder).getClass());
    }
}
