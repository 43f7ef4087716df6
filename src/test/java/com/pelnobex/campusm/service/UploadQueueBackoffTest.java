package com.pelnobex.campusm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.receiver.BeaconReceiver;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Job 3: a check-in made while the server can't be reached waits in the upload queue; the
 * upload service sends it after its retry delay once the server answers, and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueBackoffTest {

	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	@Test
	public void queuedCheckInIsUploadedAfterTheRetryDelay() throws Exception {
		cmApp app = PushJobsSetup.signedIn();
		PushJobsSetup.inTheLecture(app);
		BackendServer.stop();
		app.sendBroadcast(new Intent(BeaconReceiver.ACTION_CHECKIN).setClass(app, BeaconReceiver.class).putExtra(BeaconReceiver.EXTRA_EVENT_REF, "ATT-CHEM101-L1"));
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && app.dh.getQueueItems().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, app.dh.getQueueItems().size());

		PushJobsSetup.restartBackend(app);
		app.defaults.setProperty("bgQueueRetryTime", "1");
		app.currentBgRetryTimeLength = 0;
		UploadQueueService service = Robolectric.setupService(UploadQueueService.class);
		final CountDownLatch done = new CountDownLatch(1);
		service.addCompletionListener(new UploadQueueService.OnUploadServiceCompleteListener() {
			@Override
			public void onCompletion() {
				done.countDown();
			}

			@Override
			public void onUploadError() {
			}
		});
		service.startUploadQueue();
		assertTrue(done.await(20, TimeUnit.SECONDS));

		assertTrue(app.dh.getQueueItems().isEmpty());
		assertEquals(1000, app.currentBgRetryTimeLength);
		List<Element> checkIns = BackendServer.data().element("attendance").element("checkIns").elements("checkIn");
		assertEquals("ATT-CHEM101-L1", BackendServer.text(checkIns.get(checkIns.size() - 1), "eventRef"));
		// the notification follows the completion call
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 50 && shadowOf(nm).getNotification(4849) == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(shadowOf(nm).getNotification(4849));
	}
}
