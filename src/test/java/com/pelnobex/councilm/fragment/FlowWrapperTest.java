package com.pelnobex.councilm.fragment;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.find;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.signInResident;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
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

/** Job: opting in to the council's startup flows from the flow screen (navigate 30). */
@RunWith(RobolectricTestRunner.class)
public class FlowWrapperTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void optingInToBinsAndAnOtherServiceSendsThemWithSetupCouncilAlerts() throws Exception {
		cmApp app = signInResident();
		FragmentHolder holder = CouncilSession.home();

		Bundle bins = new Bundle();
		bins.putString("flowcomponent", "BINS");
		holder.navigate(30, bins);
		idle();
		StartupFlowItem item = find(holder.getSupportFragmentManager(), FlowWrapper.class).flowItem;
		// The resident's address from the sign-in is used, so no postcode is asked for
		item.getView().findViewById(R.id.btnStepYes).performClick();
		waitFor(() -> councilAlerts(app).contains("<key>PROPERTYID</key><value>100010001</value>"));
		// The step closes once sent
		waitFor(() -> find(holder.getSupportFragmentManager(), FlowWrapper.class) == null);

		Bundle other = new Bundle();
		other.putString("flowcomponent", "OTHERSERVICES");
		holder.navigate(30, other);
		idle();
		StartupFlowItem others = find(holder.getSupportFragmentManager(), FlowWrapper.class).flowItem;
		for (int i = 0; i < others.getView().<android.view.ViewGroup>findViewById(R.id.llServices).getChildCount(); i++) {
			View service = others.getView().<android.view.ViewGroup>findViewById(R.id.llServices).getChildAt(i);
			if ("Library events".contentEquals(((TextView) service.findViewById(R.id.tvTitle)).getText())) {
				service.performClick();
			}
		}
		others.getView().findViewById(R.id.btnStepYes).performClick();
		waitFor(() -> councilAlerts(app).contains("<key>SERVICE</key><value>LIBRARY</value>"));
		String sent = councilAlerts(app);
		assertTrue(sent, sent.contains("<flowId>F-BINS</flowId>") && !sent.contains("ROADWORKS") && sent.contains("<uprn>100010001</uprn>"));
	}
}
