/*
 * Refreshes the cached pocket guide in a background job and, on success, stores the pocket guide's
 * last-update date along with today's date. scheduleJob stores the app in a static field, which
 * onRunJob needs, so scheduling must come first. The cmApp.pgDownloading flag is set around the
 * download, and the job skips its work while that flag is already set.
 */
package com.pelnobex.campusm.scheduledjobs;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PocketGuideUpdateAndroidJob extends Job {
	public static final String TAG = "job_update_pocketguide";

	static cmApp app;

	/**
	 * Keeps the app for onRunJob and requests a single run between 500 and 10000 milliseconds
	 * later.
	 */
	public static void scheduleJob(cmApp app) {
		PocketGuideUpdateAndroidJob.app = app;
		new JobRequest.Builder(PocketGuideUpdateAndroidJob.TAG)
				.setExecutionWindow(500, 10000)
				.build()
				.schedule();
	}

	@Override
	@NonNull
	protected Result onRunJob(Params params) {
		// Skips the download when another pocket guide download is flagged or when scheduleJob has
		// not supplied the app.
		if ((!cmApp.pgDownloading.isDownloading()) && (app != null)) {
			cmApp.pgDownloading.setDownloading(true);
			boolean downloadSuccess = app.getCachedPocketGuide();
			cmApp.pgDownloading.setDownloading(false);
			if (downloadSuccess) {
				DateFormat inDF = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK);
				DateFormat dbDF = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
				// Reformats the server's latestPocketGuideLastUpdated value into day, month name,
				// year and time.
				String pgDate = inDF.format(DateHelper.getCalFromString(app.startupData.get("latestPocketGuideLastUpdated")).getTime());


				// save last download date
				app.dh.insertLastDownload(
						app.profileId,
						pgDate,
						dbDF.format(Calendar.getInstance().getTime()),
						DataHelper.getDatabaseString(app.getString(R.string.lp_pocketGuide))
				);

				return Result.SUCCESS;
			} else {
				// The download reported false, so no last-download row is written.
				return Result.FAILURE;
			}
		}

		return null;
	}

}
