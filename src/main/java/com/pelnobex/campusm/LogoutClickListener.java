/*
 * Handles the logout button of the password-change prompt by showing a LogoutDialog, themed with
 * DialogTheme, under the tag "_LOGOUT". The prompt's activity must be a FragmentActivity because
 * its support fragment manager is used; otherwise the cast throws.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.dialog.LogoutDialog;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    final PasswordChangeDialogRunnable owner;

    LogoutClickListener(PasswordChangeDialogRunnable passwordChangeDialogRunnable) {
        this.owner = passwordChangeDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        DialogFragment logoutDialog = new LogoutDialog();
        logoutDialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
        logoutDialog.show(((FragmentActivity) this.owner.activity).getSupportFragmentManager(),
                "_LOGOUT");
    }
}
