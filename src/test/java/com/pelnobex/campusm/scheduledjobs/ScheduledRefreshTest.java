package com.pelnobex.campusm.scheduledjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.cmApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Job 4: the app schedules the maps/locations and pocket guide refreshes with android-job; when
 * the scheduler runs them (as the library's platform service does), the locations with their
 * NFC/QR actions and the pocket guide are downloaded and their download dates recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRefreshTest {

	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	@Test
	public void scheduledJobsDownloadLocationsAndGuide() throws Exception {
		cmApp app = PushJobsSetup.signedIn();
		app.startLocationUpdateService();
		app.startPocketGuideUpdateService();

		for (String tag : new String[] {LocationUpdateAndroidJob.TAG, PocketGuideUpdateAndroidJob.TAG}) {
			JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
			JobProxy.Common common = new JobProxy.Common(app, new JobCat("ScheduledRefreshTest"), request.getJobId());
			assertEquals(tag, Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
		}

		assertTrue(app.dh.getMapsCount("10") > 0);
		assertEquals(2, app.dh.getPositionActionByLocRef("10", "LIB-MAIN").size());
		assertTrue(app.dh.getPGItemsFromMenuCode("107", "10").size() > 0);
		assertEquals(3, app.dh.getLastUpdateTable("10").size());
	}
}
