/*
 * Signs a resident in, gives the device a fixed GPS fix, opens the School closures tile and
 * answers Yes to its step, which opens the school finder. The finder must list four schools with
 * the nearest first and narrow them to two on the search "oak", and a repeated search must also
 * give two. A school picked from the list is sent when the step's second button is pressed, and
 * the test waits for it in councilAlerts.
 */
package com.pelnobex.councilm.dialog;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.row;
import static com.pelnobex.councilm.CouncilSession.rowView;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.fragment.FlowWrapper;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job: the school finder, from the school closures tile's opt-in, near the device's location. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDialogTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void schoolsNearbyAreListedNearestFirstFilteredAndChosen() throws Exception {
		FragmentHolder home = CouncilSession.signInFromLauncher();
		cmApp app = (cmApp) home.getApplication();
		// The fix is set after sign-in but before the tile is tapped, so the finder's nearby
		// lookup has a location to measure from.
		CouncilSession.deviceAt(app, 52.9921, -2.2714);
		FlowWrapper wrapper = CouncilSession.tapFlowTile(home, "School closures");
		// The flow's step is the wrapper's first child fragment, and the finder is later looked up
		// in that same child manager.
		Fragment step = wrapper.getChildFragmentManager().getFragments().get(0);
		step.getView().findViewById(R.id.btnStepYes).performClick();
		idle();
		SchoolDialog dialog = (SchoolDialog) wrapper.getChildFragmentManager().findFragmentByTag("_SCHOOLDIALOG");
		ListView list = dialog.getView().findViewById(R.id.lvList);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 4);
		assertEquals(0, row(list, "Ashbury Primary School"));
		// The nearest school sits in row 0, and its distance from this point is expected to read
		// "0.22m".
		assertEquals("0.22m", ((TextView) rowView(list, 0).findViewById(R.id.tvDistance)).getText().toString());

		((EditText) dialog.getView().findViewById(R.id.etSearch)).setText("oak");
		dialog.getView().findViewById(R.id.ibSearch).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
		// Searching again gives the same two, not four
		dialog.getView().findViewById(R.id.ibSearch).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
		// row() builds each row's view afresh and reads its title, so the click lands on Oakfield
		// Academy's place in the filtered list rather than on a fixed index.
		shadowOf(list).performItemClick(row(list, "Oakfield Academy"));
		idle();
		// The step's second button (OK) finishes with the chosen schools
		step.getView().findViewById(R.id.btnStepNo).performClick();
		// The chosen school is expected to be recorded under the SCHOOLID key as SCH104.
		waitFor(() -> councilAlerts(app).contains("<key>SCHOOLID</key><value>SCH104</value>"));
	}
}
