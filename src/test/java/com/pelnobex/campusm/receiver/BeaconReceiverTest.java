package com.pelnobex.campusm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.cmApp;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/**
 * Job 2: "Yes" on the "record attendance?" notification (ATTENDANCE_CHECKIN to BeaconReceiver
 * with the event) checks the student in at the server and says so in notification 9920; "Not
 * now" (ATTENDANCE_IGNORE) takes the notification away.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconReceiverTest {

	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	@Test
	public void checkInFromTheNotification() throws Exception {
		cmApp app = PushJobsSetup.signedIn();
		PushJobsSetup.inTheLecture(app);

		app.sendBroadcast(new Intent(BeaconReceiver.ACTION_CHECKIN).setClass(app, BeaconReceiver.class).putExtra(BeaconReceiver.EXTRA_EVENT_REF, "ATT-CHEM101-L1"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(9920) == null; i++) {
			Thread.sleep(100);
		}
		Notification done = shadowOf(nm).getNotification(9920);
		assertNotNull(done);
		assertTrue(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Your attendance has been registered"));
		List<Element> checkIns = BackendServer.data().element("attendance").element("checkIns").elements("checkIn");
		Element checkIn = checkIns.get(checkIns.size() - 1);
		assertEquals("ATT-CHEM101-L1", BackendServer.text(checkIn, "eventRef"));
		assertEquals("1001", BackendServer.text(checkIn, "personId"));
		assertEquals("validated", BackendServer.text(checkIn, "status"));

		app.sendBroadcast(new Intent(BeaconReceiver.ACTION_NOT_NOW).setClass(app, BeaconReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(9920));
	}
}
