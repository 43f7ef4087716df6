/*
 * Checks a room check-in. The class the seminar room's calendar lists is first removed from the
 * server data, so the room's beacon gives a bare room row instead of a class. Tapping that row
 * opens the room page. The first class listed there is chosen and checked in. The app must then
 * hold that class as its current check-in, and the server must record it at the room's location.
 */
package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.SEMINAR_ROOM;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.inRange;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openRegister;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.tapRow;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.Arrays;

import backend.AttendanceCalls;
import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * By room (id 40): in a room with no class of hers, Ann picks the class she is attending
 * from her running classes and checks in to it at that room.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRegisterRoomFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void checksInToTheChosenClassAtTheRoom() throws Exception {
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        // the room's calendar has no class running there
        BackendServer.data().element("attendance").remove(AttendanceCalls.event("ATT-BIO110-S1"));
        BeaconRegisterFragment register = openRegister(holder);
        // The beacon is reported again on every try, up to 200 tries 100 ms apart, until the
        // room's row is listed.
        waitFor(() -> {
            inRange(app, SEMINAR_ROOM);
            // A row's text is its priority then its title, or the room name when the title is
            // empty, as here.
            return BeaconAttendanceSetup.rows(register).contains("2 Seminar Room 2");
        });

        tapRow(register, "2 Seminar Room 2");
        BeaconRegisterRoomFragment room = (BeaconRegisterRoomFragment) top(holder);
        ViewGroup classes = room.getView().findViewById(R.id.llChecks);
        // The first entry in llChecks is the class that gets checked in; the assertions below
        // expect it to be the chemistry lecture.
        classes.getChildAt(0).performClick();
        room.getView().findViewById(R.id.btnCheckIn).performClick();
        waitFor(() -> top(holder) == register);

        assertEquals("ATT-CHEM101-L1", app.dh.getCurrentlyCheckedInQueueItem(app.profileId).getEventId());
        // The event is the chosen class but the location is the room, SR2, with typeOfCheckIn 7; a
        // check-in from the details page records 3.
        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated SR2 7"), serverCheckIns());
    }
}
