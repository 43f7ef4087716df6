package com.pelnobex.councilm.dialog;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.find;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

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

/** Job: the planning-alert radius, chosen on the planning opt-in after the bins one gave the property. */
@RunWith(RobolectricTestRunner.class)
public class PlanningApplicationDialogTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void theChosenRadiusIsSentWithTheProperty() throws Exception {
		cmApp app = CouncilSession.signInResident();
		FragmentHolder holder = CouncilSession.home();
		for (String component : new String[] {"BINS", "PLANNING"}) {
			Bundle args = new Bundle();
			args.putString("flowcomponent", component);
			holder.navigate(30, args);
			idle();
			find(holder.getSupportFragmentManager(), FlowWrapper.class).getChildFragmentManager().getFragments().get(0)
					.getView().findViewById(R.id.btnStepYes).performClick();
			idle();
			if (component.equals("BINS")) {
				// The bins step sends and closes
				waitFor(() -> find(holder.getSupportFragmentManager(), FlowWrapper.class) == null);
			}
		}
		FlowWrapper wrapper = find(holder.getSupportFragmentManager(), FlowWrapper.class);
		PlanningApplicationDialog dialog = (PlanningApplicationDialog) wrapper.getChildFragmentManager().findFragmentByTag("_PLANNINGDIALOG");
		((SeekBar) dialog.getView().findViewById(R.id.sbRadius)).setProgress(5);
		assertEquals("Show planning applications within 100 metres of your address",
				((TextView) dialog.getView().findViewById(R.id.tvSubtitle)).getText().toString());
		dialog.getView().findViewById(R.id.btnDone).performClick();
		waitFor(() -> councilAlerts(app).contains("<key>radius</key><value>100.0</value>")
				&& councilAlerts(app).contains("<key>propertyID</key><value>100010001</value>"));
	}
}
