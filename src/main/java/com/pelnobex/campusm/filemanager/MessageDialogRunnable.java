/*
 * Shows a dialog with the given title and message and a single OK button, packaged as a Runnable.
 * Mode 0 stores the dialog in a FileViewController's errorDialog, and any other mode stores it in
 * an ImportFileViewController's dialog. The activity's type must therefore match the mode, or the
 * cast fails.
 */
package com.pelnobex.campusm.filemanager;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

final class MessageDialogRunnable implements Runnable {
    public final int mode;
    final AppCompatActivity activity;
    final String message;
    final String title;

    public MessageDialogRunnable(AppCompatActivity activity, String message, String title, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
        this.title = title;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FileViewController viewController = (FileViewController) activity;
                // show() displays the built dialog and returns it for storing; the null listener
                // means OK only closes it.
                viewController.errorDialog = new AlertDialog.Builder(viewController).setMessage(message).setTitle(title).setPositiveButton("OK", null).show();
                return;
            }
            default: {
                ImportFileViewController importController = (ImportFileViewController) activity;
                importController.dialog = new AlertDialog.Builder(importController).setMessage(message).setTitle(title).setPositiveButton("OK", null).show();
                return;
            }
        }
    }
}
