package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.LECTURE_THEATRE;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.SEMINAR_ROOM;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.inRange;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openRegister;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.rows;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.tapRow;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After a university sign-in, the attendance tile's register lists the classes at the
 * beacons in range: Ann's class from her timetable, and for a room with no class of hers, the
 * class the room's calendar (ROOMCAL) has running there, whose details open and take Ann's
 * check-in; without beacons deployed the tile shows the not-available page.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRegisterFragmentTest {

    /**
     * Runs even when a test fails, so the shared attendance setup is always torn down before the
     * next test.
     */
    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void listsClassesAndRoomsAtTheBeaconsInRange() throws Exception {
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        BeaconRegisterFragment register = openRegister(holder);

        // inRange is called inside the poll, so the beacons are reported again on every retry
        // until both rows show, not just once.
        waitFor(() -> {
            inRange(app, LECTURE_THEATRE, SEMINAR_ROOM);
            return rows(register).contains("1 Biology 110 seminar") && rows(register).contains("0 Chemistry 101 lecture");
        });

        // The leading digit differs by kind of row: 0 here for Ann's timetabled class, 1 for the
        // class a room's calendar has running.
        List<String> rows = rows(register);
        assertTrue(rows.toString(), rows.contains("0 Chemistry 101 lecture"));
        // the room's row gives way to the class its calendar has running there
        assertTrue(rows.toString(), rows.contains("1 Biology 110 seminar"));

        // which opens its details, and Ann checks in to it from there (method 8: the room's calendar)
        tapRow(register, "1 Biology 110 seminar");
        TextView details = top(holder).getView().findViewById(R.id.tvDescription);
        // The details fill in after the tap, so waiting for the duration text makes sure the title
        // and check-in button are ready before they are read.
        waitFor(() -> details.getText().toString().contains("Duration: 50 minutes"));
        assertEquals("Biology 110 seminar", ((TextView) top(holder).getView().findViewById(R.id.tvTitle)).getText().toString());
        top(holder).getView().findViewById(R.id.btnCheckIn).performClick();
        // The check-in ends by going back to the register, so the server's list is read only after
        // that.
        waitFor(() -> top(holder) == register);
        // Exactly one check-in is expected, for the seminar's event with method 8.
        assertEquals(Arrays.asList("ATT-BIO110-S1 unvalidated SR2 8"), serverCheckIns());
    }

    @Test
    public void showsTheNotAvailablePageWithoutBeacons() throws Exception {
        FragmentHolder holder = signIn();
        // an organisation without beacons
        ((cmApp) holder.getApplication()).defaults.setProperty("beaconsDeployed", "N");
        SignInTestSupport.tapTile(holder, "Class check-in");

        // Only the top screen's class is checked: the not-available page is shown in place of the
        // welcome page or the register.
        assertEquals(BeaconFlagNotAvailableFragment.class, top(holder).getClass());
    }
}
