/*
 * Builds and shows the non-cancelable password-change prompt with a password field, an Ok button,
 * a logout button and a back-key handler. Each of these is wired to a listener that keeps a
 * reference back to this runnable for its app and activity. All titles and button text except "Ok"
 * are looked up through DataHelper. The built dialog is stored in cmApp.alertDialog, where
 * DismissOrSyncRunnable dismisses it.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class PasswordChangeDialogRunnable implements Runnable {
    final cmApp app;
    final Activity activity;

    PasswordChangeDialogRunnable(cmApp cmApp, Activity activity) {
        this.app = cmApp;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity act = this.activity;
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_change_password_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        cmApp cmApp2 = this.app;
        //@formatter:off
        builder.setTitle(DataHelper.getDatabaseString(this.app.getString(R.string.lp_password_change)))
                   .setMessage(DataHelper.getDatabaseString(this.app.getString(R.string.lp_pleaseInput_newPassword)))
                   .setView(view)
                   .setPositiveButton("Ok", new PasswordChangeClickListener(this, view))
                   .setNegativeButton(DataHelper.getDatabaseString(cmApp2.getString(R.string.lp_log_out)), new LogoutClickListener(this))
                   .setOnKeyListener(new PasswordPromptKeyListener(this))
                   .setCancelable(false);
       //@formatter:on
        if (!act.isFinishing()) {
            // The dialog is created and shown only when the activity is not finishing; otherwise
            // alertDialog keeps its previous value.
            cmApp2.alertDialog = builder.create();
            cmApp2.alertDialog.show();
        }
    }
}
