/*
 * Handles keys on the password-change prompt. A released back key cancels the dialog, calls
 * createPasswordPromptForStartupNotAuthorising for the same activity and consumes the event. Other
 * keys return false so default handling applies; because the dialog is non-cancelable, this is how
 * back closes it.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PasswordPromptKeyListener implements DialogInterface.OnKeyListener {
    final PasswordChangeDialogRunnable owner;

    PasswordPromptKeyListener(PasswordChangeDialogRunnable passwordChangeDialogRunnable) {
        this.owner = passwordChangeDialogRunnable;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Cancelled events are ignored so a tracked back press acts once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            dialog.cancel();
            PasswordChangeDialogRunnable dialogTask = this.owner;
            dialogTask.app.createPasswordPromptForStartupNotAuthorising(dialogTask.activity);
            return true;
        }
        return false;
    }
}
