package com.pelnobex.campusm.object.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnobex.campusm.util.DataHelper;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AttendanceQueueItemTest {

	@After
	public void forgetDatabase() throws Exception {
		TestDatabase.forget();
	}

	@Test
	public void aQueuedCheckInIsReadBackForUploadAndThenMarkedUploaded() {
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		AttendanceQueueItem item = new AttendanceQueueItem("p1", "person", "org", 1, 1000L, 3, "ROOM1", "token",
				52.0, -2.0, "EV1", 2000L, 3000L, "Maths", false, true, 3000L, 5, "Maths", "Room 1", 2000L, 3000L,
				true, 40, "beacon1");
		int id = (int) dh.insertAttendanceQueueItem(item);
		dh.insertQueueItem(new QueueItem(1, id, 1000L));

		ArrayList<QueueItem> queue = dh.getQueueItems();
		assertEquals(1, queue.size());
		AttendanceQueueItem queued = dh.getAttendanceQueueItem(queue.get(0).getQueueId());
		assertEquals("EV1", queued.getEventId());
		assertEquals("ROOM1", queued.getLocationRef());
		assertEquals(2000L, queued.getEventStart());
		assertEquals("Room 1", queued.getCalendarDescription());
		assertFalse(queued.isUploaded());
		assertTrue(queued.compileRequest(RuntimeEnvironment.getApplication()).contains("<eventRef>EV1</eventRef>"));

		queued.setUploaded(true);
		dh.insertAttendanceQueueItem(queued);
		assertTrue(dh.getAttendanceQueueItem(id).isUploaded());
		assertEquals(1, dh.getAttendanceQueueItems(false).size());
	}
}
