package com.pelnobex.campusm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps who is signed in, the profile groups, a service's details and its credentials
 * across saveState/loadState, and reads them back through its own lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class CmAppStateTest {

	@After
	public void forgetDatabase() throws Exception {
		TestDatabase.forget();
	}

	@Test
	public void stateAndServiceCredentialsSurviveSaveAndLoad() {
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();

		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("profileId", "10");
		profile.put("description", "Students");
		profile.put("splashImage", "http://127.0.0.1:8765/campusm/files/splash.png");
		HashMap<String, Object> group = new HashMap<String, Object>();
		group.put("groupId", "1");
		group.put("profiles", new ArrayList<Object>(Arrays.asList(profile)));
		HashMap<String, String> calendar = new HashMap<String, String>();
		calendar.put("code", "CAL");
		calendar.put("userid", "301");
		calendar.put("serviceURL", "http://127.0.0.1:8765/campusm/calendar");

		app.personId = "1001";
		app.password = "ann-pass-1";
		app.firstName = "Ann";
		app.email = "ann.student@example.org";
		app.profileId = "10";
		app.userAppRoles = new ArrayList<String>(Arrays.asList("STUDENT"));
		app.profileGroups = new ArrayList<Object>(Arrays.asList(group));
		app.profileServices = new HashMap<String, Object>();
		app.profileServices.put("10", new ArrayList<Object>(Arrays.asList(calendar)));
		app.setCredentialsForService("CAL", "ann", "ann-uni-1");
		app.setCMAUTHToken("301", "not-a-jwt");
		app.saveState();

		// what is only in memory is gone; loadState brings back what saveState kept
		app.personId = null;
		app.password = null;
		app.firstName = null;
		app.email = null;
		app.profileId = null;
		app.userAppRoles = null;
		app.profileGroups = null;
		app.profileServices = null;
		app.serviceUsernames = null;
		app.CMAUTHTokens = null;
		app.loadState();

		assertEquals("1001", app.personId);
		assertEquals("ann-pass-1", app.password);
		assertEquals("Ann", app.firstName);
		assertEquals("ann.student@example.org", app.email);
		assertEquals("10", app.profileId);
		assertEquals(Arrays.asList("STUDENT"), app.userAppRoles);
		assertEquals("Students", app.getProfileDescriptionByProfileID("10"));
		assertEquals("1", app.getProfileGroupByProfileID("10").get("groupId"));
		assertEquals("10", app.startupData.get("profileid"));

		assertEquals("http://127.0.0.1:8765/campusm/calendar", app.getDetailsForService("CAL").get("serviceURL"));
		assertEquals("CAL", app.getDetailsForServiceId("301").get("code"));
		assertTrue(app.getDetailsForService("DIRSEARCH").isEmpty());
		HashMap credentials = app.getCredentialsForService("CAL");
		assertEquals("ann", credentials.get("username"));
		assertEquals("ann-uni-1", credentials.get("password"));
		assertNull(app.getCredentialsForService("DIRSEARCH"));
		assertEquals("not-a-jwt", app.getCMAUTHToken("301").get("token"));
	}
}
