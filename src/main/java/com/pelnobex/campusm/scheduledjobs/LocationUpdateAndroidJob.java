/*
 * Refreshes the cached map positions in a background job. When the download succeeds, it records
 * the map and location last-update dates and runs the position actions. It also restarts beacon
 * monitoring when beacons are deployed and sets this week's class reminders for each calendar
 * type. scheduleJob must run first in the same process, because it stores the app in the static
 * field that onRunJob reads. The shared cmApp.locDownloading flag makes the job skip its work
 * while another location download is marked as running.
 */
package com.pelnobex.campusm.scheduledjobs;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.ServiceTaskRunnable;
import com.pelnobex.campusm.util.timetable.data.TTNotificationsManager;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LocationUpdateAndroidJob extends Job {
	public static final String TAG = "job_update_locations";

	/**
	 * Set only by scheduleJob; while it is null, onRunJob does no work.
	 */
	static cmApp app;

	/**
	 * Stores the app for onRunJob, then asks the job library to run this job once, between 500 and
	 * 10000 milliseconds from now.
	 */
	public static void scheduleJob(cmApp app) {
		LocationUpdateAndroidJob.app = app;
		new JobRequest.Builder(LocationUpdateAndroidJob.TAG)
				.setExecutionWindow(500, 10000)
				.build()
				.schedule();
	}

	@Override
	@NonNull
	protected Result onRunJob(Params params) {
		// Both checks must pass. If a download is already flagged or no app was given, the method
		// skips to the final return without downloading.
		if ((!cmApp.locDownloading.isDownloading()) && (app != null)) {
			// The flag is set before the download and cleared right after it, so that other code
			// checking locDownloading sees the download in progress.
			cmApp.locDownloading.setDownloading(true);
			boolean downloadSuccess = app.getCachedMapPositions(app.getApplicationContext());
			cmApp.locDownloading.setDownloading(false);

			if (downloadSuccess) {
				// inDF turns server timestamps into day, UK month name, year, hours and minutes.
				// dbDF gives today's date without a time, as stored in the last-download column.
				DateFormat inDF = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK);
				DateFormat dbDF = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
				String locationDate = inDF.format(DateHelper.getCalFromString(app.startupData.get("latestLocationsLastUpdated")).getTime());
				String mapDate = inDF.format(DateHelper.getCalFromString(app.startupData.get("latestMapsLastUpdated")).getTime());

				// save last download dates
				app.dh.insertLastDownload(
					app.profileId,
					mapDate,
					dbDF.format(Calendar.getInstance().getTime()),
					DataHelper.getDatabaseString(app.getString(R.string.lp_map))
				);
				// One row is written per content type, keyed by the database string of its label.
				// Map and location dates are therefore stored separately.
				app.dh.insertLastDownload(
					app.profileId,
					locationDate,
					dbDF.format(Calendar.getInstance().getTime()),
					DataHelper.getDatabaseString(app.getString(R.string.lp_location))
				);
				// the positions' NFC/QR actions come with the positions
				new ServiceTaskRunnable(app, app.startupData.get("latestLocationsLastUpdated"), 2).run();
				// and the beacons of their rooms are monitored, as at the app's start
				if ("Y".equals(app.defaults.getProperty("beaconsDeployed"))) {
					// The beaconsDeployed default must be exactly "Y"; any other value or a
					// missing property skips monitoring.
					app.setupBeaconMonitor();
				}
				// and the week's class reminders at their beacon rooms set, as after a timetable fetch
				for (String calType : TTStateManager.INSTANCE.getCalendarTypes()) {
					// Runs once for each calendar type that TTStateManager reports; with no types,
					// no reminders are set.
					TTNotificationsManager.INSTANCE.createV1NotificationsThroughEndOfWeek(app, calType);
				}

				return Result.SUCCESS;
			} else {
				// Returned only when getCachedMapPositions reports false; none of the dates or
				// follow-up steps above are run.
				return Result.FAILURE;
			}
		}
		return null;
	}

}
