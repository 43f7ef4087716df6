package com.pelnobex.campusm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 10: when the startup gives a log level, the app's log calls of that level are collected and,
 * once they settle (1 s), uploaded as JSON to the web host's debug logger; calls above the level
 * are not.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEventsHelperTest {

	@After
	public void loggingOff() throws Exception {
		TrackEventsHelper.setStartupLogLevel("0");
		PushJobsSetup.tearDown();
	}

	private static Element logged(String tag) {
		Element found = null;
		for (Element event : BackendServer.data().element("debugLogs").elements("event")) {
			if (tag.equals(BackendServer.text(event, "tag"))) {
				found = event;
			}
		}
		return found;
	}

	@Test
	public void errorsAreUploadedAtTheStartupLevel() throws Exception {
		SignInTestSupport.appOnBackend();
		for (Element content : BackendServer.data().elements("content")) {
			if ("10".equals(content.attributeValue("profileId"))) {
				content.element("startupData").addElement("logLevel").setText("1");
			}
		}
		SignInTestSupport.signInFromLauncher("ann", "ann-uni-1");

		Dbg.d("TrackEventsHelperTest", "not at the error level");
		Dbg.e("TrackEventsHelperTest", "check-in upload failed");
		for (int i = 0; i < 100 && logged("TrackEventsHelperTest") == null; i++) {
			Thread.sleep(100);
		}
		Element event = logged("TrackEventsHelperTest");
		assertNotNull(event);
		assertEquals("check-in upload failed", BackendServer.text(event, "eventPayload"));
		assertEquals("1", BackendServer.text(event, "logLevel"));
		assertEquals("1001", event.attributeValue("personId"));
		assertEquals(1, countTagged("TrackEventsHelperTest"));
	}

	private static int countTagged(String tag) {
		int n = 0;
		for (Element event : BackendServer.data().element("debugLogs").elements("event")) {
			n += tag.equals(BackendServer.text(event, "tag")) ? 1 : 0;
		}
		return n;
	}
}
