/*
 * Drives the staff student-details form end to end against BackendServer. A staff account signed
 * in from the launcher opens the form from its home tile, fills each text field, picks a birth
 * date and the list's last subject, and submits. The test checks the dialog's message and the last
 * student record the server holds. Real spinner selection is switched on only while the test runs.
 */
package com.pelnobex.campusm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/**
 * A member of staff signed in from the launcher taps the "Student details" tile (menu code SENTRY), fills in the form
 * (the first subject being the list's last) and submits it; the server keeps the student and the
 * screen says the details were submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffsEnterStudentDetailsTest {

	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	/**
	 * Overwrites the text of the EditText with this id; a view of another type fails with a
	 * ClassCastException.
	 */
	private static void type(StaffsEnterStudentDetails screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void staffSubmitAStudent() throws Exception {
		// spinners tell their listener of a selection as on a device: after layout, once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			submit();
		} finally {
			// Cleared in finally so that a failing submit cannot leave real spinner selection on
			// for later tests in the same JVM.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	private void submit() throws Exception {
		// tapTile starts the form; awaitStarted returns the intent that started it, and launch
		// builds the activity from that intent.
		SignInTestSupport.tapTile(PushJobsSetup.signedIn("bob", "bob-uni-1"), "Student details");
		StaffsEnterStudentDetails screen = SignInTestSupport.launch(StaffsEnterStudentDetails.class,
				SignInTestSupport.awaitStarted(StaffsEnterStudentDetails.class));

		type(screen, R.id.forename, "Gina");
		type(screen, R.id.surname, "Prospect");
		type(screen, R.id.email, "gina.prospect@example.net");
		type(screen, R.id.street1, "12 Mill Lane");
		type(screen, R.id.street2, "Eastford");
		type(screen, R.id.postcode, "EF1 2AB");
		screen.findViewById(R.id.dob).performClick();
		DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May, giving 17 May 2007.
		dob.updateDate(2007, 4, 17);
		dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Spinner subject1 = (Spinner) screen.findViewById(R.id.subject1);
		subject1.setSelection(subject1.getCount() - 1);
		// Idling lets the spinner's listener see the selection before the selected item is read
		// back for the later comparison.
		shadowOf(Looper.getMainLooper()).idle();
		String subject = (String) subject1.getSelectedItem();

		screen.findViewById(R.id.save).performClick();
		AlertDialog result = null;
		// Because && binds tighter than ||, the loop goes on while there is no alert yet, or while
		// the latest alert is showing with no message. It stops once a dialog with a message
		// appears or the dialog closes, after at most 100 waits of 100 ms.
		for (int i = 0; i < 100 && (result == null || result.isShowing() && shadowOf(result).getMessage() == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			result = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(screen.getString(R.string.lp_details_submitted_successfully), String.valueOf(shadowOf(result).getMessage()));

		List<Element> students = BackendServer.data().element("prospectiveStudents").elements("student");
		// The student just submitted is taken to be the last student element in the server's data.
		Element gina = students.get(students.size() - 1);
		assertEquals("gina.prospect@example.net", BackendServer.text(gina, "emailAddress"));
		assertEquals(subject, BackendServer.text(gina, "subject1"));
		assertEquals("1002", gina.attributeValue("enteredBy"));
		// The date of birth is only checked for presence, not for its format.
		assertNotNull(BackendServer.text(gina, "dateOfBirth"));
	}
}
