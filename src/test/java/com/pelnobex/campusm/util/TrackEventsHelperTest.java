package com.pelnobex.campusm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pelnobex.campusm.NFCInboundBroker;
import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * When the startup gives a log level, the app's log calls of that level are collected and,
 * once they settle (1 s), uploaded as JSON to the web host's debug logger; calls above the level
 * are not. An NFC tag's action logs "NFC/QR Action" at the error level.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEventsHelperTest {

	@After
	public void loggingOff() throws Exception {
		// The setter is static, so the level would outlast this test's application. "0" switches
		// collection off again for later tests.
		TrackEventsHelper.setStartupLogLevel("0");
		PushJobsSetup.tearDown();
	}

	private static Element logged(String payload) {
		for (Element event : BackendServer.data().element("debugLogs").elements("event")) {
			if (payload.equals(BackendServer.text(event, "eventPayload"))) {
				return event;
			}
		}
		// Null until an event with this payload has been uploaded, which is what the wait polls
		// for.
		return null;
	}

	@Test
	public void errorsAreUploadedAtTheStartupLevel() throws Exception {
		SignInTestSupport.appOnBackend();
		for (Element content : BackendServer.data().elements("content")) {
			// Only profile 10's startup data gets the level. "1" is the level every uploaded event
			// is checked against below.
			if ("10".equals(content.attributeValue("profileId"))) {
				content.element("startupData").addElement("logLevel").setText("1");
			}
		}
		cmApp app = (cmApp) SignInTestSupport.signInFromLauncher("ann", "ann-uni-1").getApplication();
		// the locations download the sign-in scheduled brings the positions' actions
		SignInTestSupport.runScheduledJobs();

		// Ann's phone reads a position's NFC tag: the link opens the app, whose main screen acts on it
		String tag = app.defaults.getProperty("nfcqrHostDomain") + "/beacon?actionid=LIB-MAIN";
		// The broker takes the tag's VIEW intent and starts Main. getNextStartedActivity hands
		// that intent on to launch.
		NFCInboundBroker broker = Robolectric.buildActivity(NFCInboundBroker.class, new Intent(Intent.ACTION_VIEW, Uri.parse(tag))).create().get();
		SignInTestSupport.launch(Main.class, shadowOf(broker).getNextStartedActivity());
		SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
		SignInTestSupport.await("the upload", () -> logged("NFC/QR Action") != null);

		Element event = logged("NFC/QR Action");
		assertEquals("FRAGHOLDER", BackendServer.text(event, "tag"));
		assertEquals("1", BackendServer.text(event, "logLevel"));
		assertEquals("1001", event.attributeValue("personId"));
		// Every uploaded event must be at level 1, since calls above the startup level are never
		// uploaded. The payload is the message, so a failure names the event.
		for (Element e : BackendServer.data().element("debugLogs").elements("event")) {
			assertEquals(BackendServer.text(e, "eventPayload"), "1", BackendServer.text(e, "logLevel"));
		}
	}
}
