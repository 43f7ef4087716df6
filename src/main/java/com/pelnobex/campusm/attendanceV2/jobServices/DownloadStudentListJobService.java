/*
 * Job scheduler entry point that downloads a lecturer's student list for one event. onStartJob
 * stores the eventRef extra, the job parameters and the application in fields that
 * ServiceAsyncTask reads from its worker thread. It then starts that task in mode 0, which calls
 * jobFinished itself.
 */
package com.pelnobex.campusm.attendanceV2.jobServices;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.PersistableBundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

public class DownloadStudentListJobService extends JobService
{

    public static final String JOB_TAG = "_student-list_download_job";

    String eventRef = "";
    cmApp app;
    JobParameters params;

    @Override
    public boolean onStartJob(JobParameters params)
    {
        Dbg.i("DownloadStudentListJobService", "Student List Download Job started...");
        PersistableBundle persistableBundle = params.getExtras();
        this.eventRef = persistableBundle.getString("eventRef");
        this.params = params;
        app = (cmApp) this.getApplication();
        if(app != null) {
            // mode 0: download the student list
            new ServiceAsyncTask(this, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Returning true keeps the job open while the download task runs; the task finishes it.
        return app != null;
    }

    /**
     * Returning false asks the scheduler not to reschedule the stopped job.
     */
    @Override
    public boolean onStopJob(JobParameters params)
    {
        this.jobFinished(params, false);
        return false;
    }
}
