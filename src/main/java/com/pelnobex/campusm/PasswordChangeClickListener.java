/*
 * Handles the OK button of the password-change prompt. It posts a ProgressDialogRunnable to the UI
 * thread, then starts a BackgroundTask with code 3 on a new thread, passing this listener and the
 * password field. DismissOrSyncRunnable case 0 reads this listener back from that task to close
 * both dialogs.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelnobex.campusm.keele.R;

final class PasswordChangeClickListener implements DialogInterface.OnClickListener {
    final PasswordChangeDialogRunnable dialogTask;
    final View view;

    PasswordChangeClickListener(PasswordChangeDialogRunnable passwordChangeDialogRunnable,
            View view) {
        this.dialogTask = passwordChangeDialogRunnable;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        EditText _password = (EditText) this.view.findViewById(R.id.password);
        this.dialogTask.activity.runOnUiThread(new ProgressDialogRunnable(this));
        new Thread(new BackgroundTask(3, this, _password)).start();
    }
}
