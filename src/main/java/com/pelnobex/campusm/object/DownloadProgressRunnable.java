package com.pelnobex.campusm.object;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

/**
 * Thread action of starting and displaying the download progress dialog
 *
 */
final class DownloadProgressRunnable implements Runnable {
    /**
     * class constructor
     * @param caller the task to update
     */
    DownloadProgressRunnable(DownloadFileTask caller) {
        task = caller;
    } final DownloadFileTask task;

    @Override
    public final void run() {
        // The task keeps this dialog so it can move the bar and dismiss it later.
        task.progressDialog = new ProgressDialog(task.activity);
        task.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        task.progressDialog.setMessage(DataHelper.getDatabaseString(task.activity.getString(R.string.lp_downloading)));
        // A maximum of 100 makes each progress value a percentage.
        task.progressDialog.setMax(100);
        task.progressDialog.setProgress(0);
        // Touches outside the dialog do not close it during the download.
        task.progressDialog.setCanceledOnTouchOutside(false);
        task.progressDialog.show();
    }
}
