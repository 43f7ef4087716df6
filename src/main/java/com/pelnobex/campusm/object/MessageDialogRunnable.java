package com.pelnobex.campusm.object;

import android.app.AlertDialog;

/**
 * A Runnable which will show a message dialog with a message and title
 *
 */
final class MessageDialogRunnable implements Runnable {

    /**
     * class constructor
     * @param caller
     *            the instance of DownloadFileTask needed to create an AlertDialog
     * @param dltMessage
     *            the message to be displayed in the dialog
     * @param dltTitle
     *            the title to be displayed on the dialog
     */
     MessageDialogRunnable(DownloadFileTask caller, String dltMessage, String dltTitle){
        // The task's activity is the context for the AlertDialog built in run.
        task = caller;
        message = dltMessage;
        title = dltTitle;
    }
    final DownloadFileTask task;
    final String message,title;

    @Override
    public final void run() {
        // The "OK" label is a literal, unlike the translated labels used by the other dialogs.
        new AlertDialog.Builder(task.activity).setMessage(message).setTitle(title).setPositiveButton("OK", null).show();
    }
}
