package com.pelnobex.campusm.util.beacon;

import static org.junit.Assert.assertEquals;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceHelperTest {

	private static AttendanceQueueItem checkIn(String eventRef, long start, long end) {
		long now = System.currentTimeMillis();
		return new AttendanceQueueItem("10", "1001", "ORG", 1, now, 2, "LT1", "device-token", 52.9990, -2.2730,
				eventRef, start, end, "Chemistry 101", false, true, end, 10, "Chemistry 101", "Lecture Theatre 1",
				start, end, false, 0, "");
	}

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void aCheckInTheServerTakesIsSentAndOneItRefusesIsToBeQueued() throws Exception {
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();
		app.defaults.setProperty("addonURL", BackendServer.start());
		app.password = "ann-pass-1";
		long now = System.currentTimeMillis();

		// the lecture under way in LT1, checked in from inside the room
		assertEquals(1, BeaconServiceHelper.sendCheckInOutServicePayload(app, checkIn("ATT-CHEM101-L1", now - 600000, now + 3000000)));
		// tomorrow's tutorial is not open for check-in yet
		assertEquals(2, BeaconServiceHelper.sendCheckInOutServicePayload(app, checkIn("ATT-CHEM101-T2", now + 86400000, now + 90000000)));
	}
}
