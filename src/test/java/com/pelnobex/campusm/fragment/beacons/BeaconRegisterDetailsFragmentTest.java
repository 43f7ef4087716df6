/*
 * Checks a full check-in and check-out cycle for the lecture found at the lecture theatre's
 * beacon. After the check-in from the class's details page, the app must record it as its current
 * check-in and mark it uploaded. The server must hold one record, and the register must show its
 * checked-in view. Checking out asks for confirmation and sends a second record. After that, the
 * app has no current check-in and the register shows its scanner again. Shared setup and teardown
 * come from BeaconAttendanceSetup.
 */
package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.checkInToTheLecture;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.serverCheckIns;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checking in to a class from its details (id 39) sends the check-in and the register
 * shows Ann checked in; checking out sends the check-out and the register scans again.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRegisterDetailsFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void checksInToTheClassAndOut() throws Exception {
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        BeaconRegisterFragment register = registerAtLectureTheatre(app, holder);

        // Taps the lecture's row, presses Check in on its details and waits until the register is
        // the visible fragment again.
        checkInToTheLecture(holder, register);

        AttendanceQueueItem checkedIn = app.dh.getCurrentlyCheckedInQueueItem(app.profileId);
        assertEquals("ATT-CHEM101-L1", checkedIn.getEventId());
        assertTrue(checkedIn.isUploaded());
        // Each server record reads "eventRef status locationRef typeOfCheckIn"; a check-in from
        // the details page is stored as unvalidated at LT1.
        assertEquals(Arrays.asList("ATT-CHEM101-L1 unvalidated LT1 3"), serverCheckIns());
        // Runs pending main-looper work so the register has switched views before isShown is read.
        idle();
        assertTrue(register.checkedInScrollView.isShown());

        register.getView().findViewById(R.id.btnCheckout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the latest dialog confirms; without it no check-out is sent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls, up to 200 times 100 ms apart, until the second record arrives, as the upload is
        // not finished when the click returns.
        waitFor(() -> serverCheckIns().size() == 2);

        assertEquals("ATT-CHEM101-L1 checkedOut LT1 3", serverCheckIns().get(1));
        // Null means the app no longer holds any current check-in for the profile.
        assertNull(app.dh.getCurrentlyCheckedInQueueItem(app.profileId));
        assertTrue(register.scannerLayout.isShown());
    }
}
