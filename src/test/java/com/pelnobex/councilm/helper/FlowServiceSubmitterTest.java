package com.pelnobex.councilm.helper;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static org.junit.Assert.assertEquals;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.object.StartupFlow;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FlowServiceSubmitterTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void aPersonWithoutACouncilAddressIsSentWithoutOne() throws Exception {
		cmApp app = CouncilSession.signInResident();
		app.setUserAddress(null);
		app.setUserPostCode(null);
		app.setUserPropertyID(null);
		app.setPropertyCategory(null);
		StartupFlow other = app.dh.getStartupFlows(app.profileId, "OTHERSERVICES").get(0);
		other.getFlowServices().get(0).setOn(true);
		app.dh.updateStartupFlows(new java.util.ArrayList<StartupFlow>(java.util.Arrays.asList(other)));
		new FlowServiceSubmitter(app).sendServices(app.dh.getStartupFlows(app.profileId));
		assertEquals("<councilAlerts profileId=\"30\"><flow><flowId>F-OTHER</flowId><nativeComponent>OTHERSERVICES</nativeComponent>"
				+ "<dataset><key>SERVICE</key><value>ROADWORKS</value></dataset></flow></councilAlerts>", councilAlerts(app));
	}
}
