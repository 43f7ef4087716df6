/*
 * Renames the controller's selectedFolder or selectedFile, chosen by isFolder, to the text in
 * nameInput when the dialog button is clicked. After the rename in the file manager, the
 * controller reacts through onFolderRenamed or onFileRenamed, and the list is then reloaded in
 * both cases.
 */
package com.pelnobex.campusm.filemanager;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelnobex.campusm.cmApp;

final class FileRenameDialogListener implements DialogInterface.OnClickListener {
    final FileViewController controller;
    final boolean isFolder;
    final cmApp app;
    final EditText nameInput;

    FileRenameDialogListener(FileViewController controller, boolean isFolder, cmApp app, EditText nameInput) {
        this.controller = controller;
        this.isFolder = isFolder;
        this.app = app;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(isFolder) {
            // The typed text is passed on unchanged as the new name.
            app.getFileManager().renameFolder(controller.selectedFolder.getPath(), nameInput.getText().toString());
            FileViewController.onFolderRenamed(controller);
        } else {
            app.getFileManager().renameFile(controller.selectedFile.getPath(), nameInput.getText().toString());
            FileViewController.onFileRenamed(controller);
        }
        FileViewController.reloadItems(controller);
    }
}
