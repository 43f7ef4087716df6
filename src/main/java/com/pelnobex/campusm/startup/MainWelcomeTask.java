/*
 * UI step posted after the universal-app organisation fetch. It dismisses Main's progress dialog,
 * then either shows the error message in an alert or opens MasterAppWelcomeActivity. Main is not
 * finished in either case.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.universalApp.MasterAppWelcomeActivity;
import com.pelnobex.campusm.util.DataHelper;

final class MainWelcomeTask implements Runnable {
    final Main activity;
    final boolean showError;
    final String message;

    MainWelcomeTask(Main main, boolean z, String str) {
        this.activity = main;
        this.showError = z;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Main main = this.activity;
        main.dismissProgressDialog();
        if (this.showError) {
            // The OK button has no listener, so pressing it only closes the alert.
            new AlertDialog.Builder(main).setMessage(this.message).setPositiveButton(DataHelper.getDatabaseString(main.getString(R.string.lp_OK)), null).show();
        } else {
            main.startActivity(new Intent(main, MasterAppWelcomeActivity.class));
        }
    }
}
