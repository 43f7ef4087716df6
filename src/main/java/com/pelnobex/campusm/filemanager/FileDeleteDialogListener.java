/*
 * Deletes the controller's selectedFile through the app's file manager when a dialog button is
 * clicked, then reloads the controller's list so the entry disappears. Every mode value runs the
 * same delete and reload, and the clicked button is not checked.
 */
package com.pelnobex.campusm.filemanager;

import android.content.DialogInterface;

import com.pelnobex.campusm.cmApp;

final class FileDeleteDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    final FileViewController controller;
    final cmApp app;

    public FileDeleteDialogListener(FileViewController controller, cmApp app, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                app.getFileManager().deleteFile(controller.selectedFile.getPath());
                FileViewController.reloadItems(controller);
                return;
            default:
                app.getFileManager().deleteFile(controller.selectedFile.getPath());
                FileViewController.reloadItems(controller);
                return;
        }
    }
}
