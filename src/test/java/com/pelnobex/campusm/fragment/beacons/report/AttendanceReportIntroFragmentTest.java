/*
 * Drives the attendance problem report under Robolectric: detailsForm walks from the register
 * list's last row through the intro and selection screens to the text form, and each test submits
 * from there. One test types the detail text, waits for the finished screen, reads the stored
 * report back from BackendServer's data and checks its fields and beacon, then taps Done and
 * expects the same register on top. The other changes the person's stored password before
 * submitting, then checks the alert's message and that the form stays on top.
 */
package com.pelnobex.campusm.fragment.beacons.report;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openRegister;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup;
import com.pelnobex.campusm.fragment.beacons.BeaconRegisterFragment;
import com.pelnobex.campusm.keele.R;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * From the register's "report a problem" row, Ann goes through the report:
 * the server gets her answers with the beacon in range, and Done brings her back to the register;
 * a report the server refuses shows its reason and keeps the form.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceReportIntroFragmentTest {

    /**
     * Runs after each test, passed or failed, and delegates to the shared BeaconAttendanceSetup
     * teardown.
     */
    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    /** From the register's "report a problem" row to the details form, answered as a current check-in failure. */
    static AttendanceReportTextInputFragment detailsForm(FragmentHolder holder, BeaconRegisterFragment register) {
        ListView list = register.getView().findViewById(R.id.lvList);
        // The report row is the adapter's last item, so its index is count minus one: with 5 items
        // the footer is index 4. The row view is built through getView, not found on screen.
        int footer = list.getAdapter().getCount() - 1;
        list.getAdapter().getView(footer, null, list).findViewById(R.id.llReportProblem).performClick();
        // idle runs pending main-thread work so that the screen opened by the click is on top
        // before top(holder) is cast.
        idle();
        AttendanceReportIntroFragment intro = (AttendanceReportIntroFragment) top(holder);
        intro.getView().findViewById(R.id.btnNext).performClick();
        idle();

        AttendanceReportSelectionFragment selection = (AttendanceReportSelectionFragment) top(holder);
        // rbYes marks the problem as current, which the first test checks as "Y" in
        // currentProblem.
        selection.getView().findViewById(R.id.rbYes).performClick();
        RadioGroup problems = selection.getView().findViewById(R.id.rgProblemType);
        // The option is picked by its position as the third child, not by its text; the first test
        // expects it to record "Check-in failed", so reordering the group's options changes that
        // result.
        problems.getChildAt(2).performClick();
        selection.getView().findViewById(R.id.btnNext).performClick();
        idle();
        return (AttendanceReportTextInputFragment) top(holder);
    }

    @Test
    public void sendsTheReportAndReturnsToTheRegister() throws Exception {
        FragmentHolder holder = signIn();
        BeaconRegisterFragment register = registerAtLectureTheatre((cmApp) holder.getApplication(), holder);

        AttendanceReportTextInputFragment details = detailsForm(holder, register);
        ((EditText) details.getView().findViewById(R.id.etProblemDetail)).setText("The check-in button did nothing.");
        details.getView().findViewById(R.id.btnSubmit).performClick();
        // waitFor polls rather than idling once, because the finished screen appears only after
        // the submission completes.
        waitFor(() -> top(holder) instanceof AttendanceReportFinishedFragment);

        // dom4j's element returns the first matching child, so this reads the first report under
        // attendance/problemReports; each test is expected to submit one report.
        Element report = backend.BackendServer.data().element("attendance").element("problemReports").element("report");
        assertEquals("Y", report.elementText("currentProblem"));
        assertEquals("Check-in failed", report.elementText("problemCategory"));
        assertEquals("FIND_ROOMS_PAGE", report.elementText("source"));
        assertEquals("Chemistry 101 lecture", report.elementText("eventName"));
        assertEquals("Lecture Theatre 1", report.elementText("eventPlace"));
        assertEquals("The check-in button did nothing.", report.elementText("problemDetail"));
        // Only the first beacon element is compared, and it must be the beacon expected in range
        // at the lecture theatre.
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e_100_1", report.element("beacons").elementText("beacon"));

        top(holder).getView().findViewById(R.id.btnDone).performClick();
        idle();
        // Comparing with the same register instance shows that Done returns to the existing
        // register rather than opening a new one.
        assertEquals(register, top(holder));
    }

    @Test
    public void showsWhyTheServerRefusedTheReport() throws Exception {
        FragmentHolder holder = signIn();
        BeaconRegisterFragment register = openRegister(holder);
        // the app's password was changed on another device since
        BackendServer.person("personId", ((cmApp) holder.getApplication()).personId).element("password").setText("changed-elsewhere");

        AttendanceReportTextInputFragment details = detailsForm(holder, register);
        details.getView().findViewById(R.id.btnSubmit).performClick();
        // The form's own progressDialog can be the latest alert dialog, so the wait skips it and
        // holds out for a different dialog carrying the server's reason.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != details.progressDialog);

        assertEquals("Not authorised", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the form is still on top and the finished screen never opens.
        assertEquals(details, top(holder));
    }
}
