/*
 * Shows an indeterminate progress dialog on the prompt's activity, using please-wait and loading
 * texts looked up through DataHelper. The dialog is stored in cmApp.progressDialog, where
 * DismissOrSyncRunnable case 0 dismisses it. Showing a dialog needs the UI thread, so
 * PasswordChangeClickListener posts this runnable with runOnUiThread.
 */
package com.pelnobex.campusm;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ProgressDialogRunnable implements Runnable {
    final PasswordChangeClickListener owner;

    ProgressDialogRunnable(PasswordChangeClickListener passwordChangeClickListener) {
        this.owner = passwordChangeClickListener;
    }

    @Override
    public final void run() {
        PasswordChangeClickListener listener = this.owner;
        PasswordChangeDialogRunnable dialogTask = listener.dialogTask;
        final cmApp app = dialogTask.app;
        String pleaseWait = DataHelper.getDatabaseString(dialogTask.app.getString(R.string.lp_pleaseWait));
        String loading = DataHelper.getDatabaseString(this.owner.dialogTask.app.getString(R.string.lp_loading));
        app.progressDialog = ProgressDialog.show(dialogTask.activity, pleaseWait, loading, true);
    }
}
