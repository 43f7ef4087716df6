package com.pelnobex.campusm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.dom4j.Element;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** cmApp's own server calls against the backend stand-in: profile list, setup and startup, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class CmAppServerCallsTest {
	@Before public void up() throws Exception { ((cmApp) RuntimeEnvironment.getApplication()).defaults.setProperty("baseURL", BackendServer.start()); }
	@After public void down() throws Exception { BackendServer.stop(); TestDatabase.forget(); }

	/** The number of the stand-in's elements named child in the profile's content section. */
	private static int count(String section, String child) {
		for (Element content : BackendServer.data().elements("content")) {
			if ("10".equals(content.attributeValue("profileId"))) {
				for (Element s : content.elements("section")) {
					if (section.equals(s.attributeValue("name"))) {
						return s.elements(child).size();
					}
				}
			}
		}
		return -1;
	}

	@Test public void profileList() {
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();
		assertTrue(app.doGetListProfiles(null));
		assertEquals(BackendServer.data().element("profileGroups").elements("profileGroup").size(), app.profileGroups.size());
		assertEquals("Students", app.getProfileDescriptionByProfileID("10"));
		assertEquals("Campus", app.appName);
		assertEquals("1", app.getLanguageIDByProfileID("10"));
	}

	@Test public void setupAndStartup() {
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();
		assertTrue(app.doGetListProfiles(null));
		app.profileId = "10";
		app.userAppRoles = new ArrayList<String>(Arrays.asList("STUDENT"));
		assertTrue(app.doSetup(null, "Ann", "Student", "ann.student@example.org", "ann-pass-1", true, false));
		assertEquals("1001", app.personId);
		assertTrue(app.doStartup(null, true, true));
		int menu = count("menu", "menuItem");
		assertEquals(menu, app.menu.size());
		assertEquals(menu, app.dh.getMenuItems("10").size());
		assertEquals(count("hpNews", "hpNewsItem"), app.hpNews.size());
		assertEquals(count("adverts", "advert"), app.adverts.size());
		assertEquals(count("feeds", "feed"), app.feeds.size());
		assertTrue(app.startupData.get("webHost").endsWith("/campusm/web"));
		assertEquals("2024-02-01T08:00:00+00:00", app.dh.getStartupData("10").get("menuLastUpdated"));
		assertEquals("Something went wrong", cmApp.languagePack.get("Error"));
		assertTrue(app.profileDoneStartup.containsKey("10"));
		assertTrue(app.doneStartup.containsKey("1"));
		// second startup: nothing newer, menu kept
		assertTrue(app.doStartup(null, true, true));
		assertEquals(menu, app.dh.getMenuItems("10").size());
		assertEquals("10", app.doGetCurrentProfile(null));
		// roles come with the profile list for a registered person
		app.userAppRoles = null;
		app.syncRoles(null, false);
		assertEquals(Arrays.asList("STUDENT"), app.userAppRoles);
	}

	@Test public void refusedSetupAndStartup() {
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();
		assertTrue(app.doGetListProfiles(null));
		app.profileId = "10";
		assertFalse(app.doSetup(null, "Ann", "Student", "ann.student@example.org", "", true, false));
		assertNull(app.personId);
		app.personId = "1001"; app.password = "wrong";
		assertFalse(app.doStartup(null, true, true));
		app.profileId = "99";
		assertFalse(app.doStartup(null, true, true));
	}
}
