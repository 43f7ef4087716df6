/*
 * Drives a council sign-in through the address step, picking the first of the three addresses
 * listed for postcode AB1 2DB, then answers the startup flow pages in turn: Yes to bins, No to
 * schools, Yes to planning. The planning Yes opens a dialog whose radius slider is set and whose
 * subtitle is checked before Done, and the fourth page is then declined. The test polls the
 * person's councilAlerts XML until both the planning radius and the property id show up.
 */
package com.pelnobex.councilm.dialog;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.page;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.activity.StartupFlowContainer;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job: the planning-alert radius, chosen at the sign-in's startup flows after the bins one took the sign-in's address. */
@RunWith(RobolectricTestRunner.class)
public class PlanningApplicationDialogTest {

	@After
	public void stopBackend() throws Exception {
		// Stopping the backend and forgetting the static database helper after each test means the
		// next test's sign-in sees neither this test's server records nor its rows.
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void theChosenRadiusIsSentWithTheProperty() throws Exception {
		shadowOf(CouncilSession.search(CouncilSession.addressStep(), "AB1 2DB", 3)).performItemClick(0);
		StartupFlowContainer flows = CouncilSession.startupFlows();
		cmApp app = (cmApp) flows.getApplication();
		// Bins with the sign-in's address, no schools, then planning
		page(flows, 0).findViewById(R.id.btnStepYes).performClick();
		page(flows, 1).findViewById(R.id.btnStepNo).performClick();
		page(flows, 2).findViewById(R.id.btnStepYes).performClick();
		// Runs the main looper so the dialog the planning page's Yes opens is added before it is
		// looked up by its tag.
		idle();
		PlanningApplicationDialog dialog = (PlanningApplicationDialog) flows.getSupportFragmentManager().findFragmentByTag("_PLANNINGDIALOG");
		((SeekBar) dialog.getView().findViewById(R.id.sbRadius)).setProgress(5);
		// Slider progress 5 is expected to read as 100 metres, and the same 100 is later sent as
		// the radius value 100.0.
		assertEquals("Show planning applications within 100 metres of your address",
				((TextView) dialog.getView().findViewById(R.id.tvSubtitle)).getText().toString());
		dialog.getView().findViewById(R.id.btnDone).performClick();
		page(flows, 3).findViewById(R.id.btnStepNo).performClick();
		// The radius and the property may arrive in separate calls, so one condition waits for
		// both, reading the recorded XML afresh on each poll.
		waitFor(() -> councilAlerts(app).contains("<key>radius</key><value>100.0</value>")
				&& councilAlerts(app).contains("<key>propertyID</key><value>100010001</value>"));
		// as is the bins' opt-in that gave the property
		assertTrue(councilAlerts(app), councilAlerts(app).contains("<key>PROPERTYID</key><value>100010001</value>"));
	}
}
