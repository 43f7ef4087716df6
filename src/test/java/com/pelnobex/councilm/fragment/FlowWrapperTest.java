/*
 * After a sign-in that declined every flow, the test taps the Bin collections tile, accepts its
 * prompt and its step, and waits for the property from the sign-in's address to be sent. It then
 * opens Other council alerts, picks only Library events among the listed services, and accepts.
 * The final councilAlerts XML must hold the LIBRARY service, the bins flow with its uprn, and no
 * ROADWORKS service.
 */
package com.pelnobex.councilm.fragment;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.tapFlowTile;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.CouncilSession;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job: opting in to the council's services later, from their home tiles (the flow's prompt, then its step). */
@RunWith(RobolectricTestRunner.class)
public class FlowWrapperTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void optingInToBinsAndAnOtherServiceSendsThemWithSetupCouncilAlerts() throws Exception {
		FragmentHolder home = CouncilSession.signInFromLauncher();
		cmApp app = (cmApp) home.getApplication();

		// The resident's address from the sign-in is used, so no postcode is asked for
		tapFlowTile(home, "Bin collections").flowItem.getView().findViewById(R.id.btnStepYes).performClick();
		waitFor(() -> councilAlerts(app).contains("<key>PROPERTYID</key><value>100010001</value>"));

		// flowItem is the step fragment inside the wrapper that tapFlowTile returns after
		// accepting the flow's prompt.
		StartupFlowItem others = tapFlowTile(home, "Other council alerts").flowItem;
		ViewGroup services = others.getView().findViewById(R.id.llServices);
		// Services are matched by their shown title rather than by position, and clicking a
		// service's row is how the test picks it.
		for (int i = 0; i < services.getChildCount(); i++) {
			View service = services.getChildAt(i);
			if ("Library events".contentEquals(((TextView) service.findViewById(R.id.tvTitle)).getText())) {
				service.performClick();
			}
		}
		others.getView().findViewById(R.id.btnStepYes).performClick();
		waitFor(() -> councilAlerts(app).contains("<key>SERVICE</key><value>LIBRARY</value>"));
		String sent = councilAlerts(app);
		// The absence of ROADWORKS shows that a service left unpicked is not sent, and the F-BINS
		// flow with its uprn shows that the later opt-in keeps the earlier bins one.
		assertTrue(sent, sent.contains("<flowId>F-BINS</flowId>") && !sent.contains("ROADWORKS") && sent.contains("<uprn>100010001</uprn>"));
	}
}
