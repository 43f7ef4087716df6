package com.pelnobex.campusm.object;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

/**
 * Thread action of starting and displaying a spinner (no progress info) download dialog
 *
  */
final class DownloadSpinnerRunnable implements Runnable {
    /**
     * class constructor
     * @param caller the task to update
     */
    DownloadSpinnerRunnable(DownloadFileTask caller) {
        task = caller;
    }final DownloadFileTask task;

    @Override
    public final void run() {
        // This dialog has no maximum or progress value; it only shows that work is under way.
        task.progressDialog = new ProgressDialog(task.activity);
        task.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        task.progressDialog.setMessage(DataHelper.getDatabaseString(task.activity.getString(R.string.lp_downloading)));
        task.progressDialog.show();
    }
}
