package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.LECTURE_THEATRE;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.SEMINAR_ROOM;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.inRange;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openAttendance;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.rows;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signInAndSync;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: the AM menu item lists the classes at the beacons in range: Ann's class from her
 * timetable, and for a room with no class of hers, the class the room's calendar (ROOMCAL) has
 * running there; without beacons deployed it shows the not-available page.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRegisterFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void listsClassesAndRoomsAtTheBeaconsInRange() throws Exception {
        cmApp app = signInAndSync(true);
        // as at the app's start with beacons deployed
        app.setupBeaconMonitor();
        FragmentHolder holder = openAttendance();
        BeaconRegisterFragment register = (BeaconRegisterFragment) top(holder);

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
        cmApp app = signInAndSync(true);
        app.defaults.setProperty("beaconsDeployed", "N");
        FragmentHolder holder = openAttendance();

        assertEquals(BeaconFlagNotAvailableFragment.class, top(holder).getClass());
    }
}
