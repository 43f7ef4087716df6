package com.pelnobex.campusm.util;

import android.app.ProgressDialog;

import com.pelnobex.campusm.keele.R;

/**
 * Makes and shows the set-up progress dialog that the image pre-seed moves; it must run on the UI
 * thread.
 */
final class SetupProgressRunnable implements Runnable {
    final SwitchProfileHelper helper;

    SetupProgressRunnable(SwitchProfileHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // The dialog belongs to baseActivity's window, so this must run while that activity is
        // shown.
        ProgressDialog progressDialog = new ProgressDialog(this.helper.baseActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_pleaseWait)));
        progressDialog.setMessage(DataHelper.getDatabaseString(this.helper.baseActivity.getString(R.string.lp_configuring_app)));
        // Not cancelable, so the user cannot dismiss the set-up part way.
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.show();
        // Set only after show; until this runs, helper.progressDialog is not this dialog.
        this.helper.progressDialog = progressDialog;
    }
}
