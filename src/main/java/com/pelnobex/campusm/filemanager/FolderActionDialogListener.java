/*
 * Handles a folder dialog button in one of two roles chosen by mode, and the type of data depends
 * on that role. Mode 0 deletes the FolderData given as data and reloads a FileViewController. Any
 * other mode reads a folder name from an EditText given as data, creates that folder under an
 * ImportFileViewController's currentPath, then rebuilds that controller's folder list from the
 * file manager and refreshes its adapter and empty state.
 */
package com.pelnobex.campusm.filemanager;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;

import java.util.ArrayList;

final class FolderActionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    final AppCompatActivity activity;
    final cmApp app;
    final Object data;

    public FolderActionDialogListener(AppCompatActivity activity, cmApp app, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.app = app;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // delete the folder given as data
                app.getFileManager().deleteFolder(((FolderData) data).getPath());
                FileViewController.reloadItems((FileViewController) activity);
                return;
            default: {
                // create a folder named by the text field given as data
                app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "FMCreateFolder");
                FileManager fileManager = app.getFileManager();
                ImportFileViewController importController = (ImportFileViewController) activity;
                // The new path is currentPath, a slash and the typed name; for example, /docs and
                // notes give /docs/notes.
                fileManager.createFolder(importController.currentPath + "/" + ((EditText) data).getText().toString(), importController.currentPath, false);
                // The list is cleared and refilled from storage, so it matches the file manager,
                // and a null lookup leaves it empty.
                importController.folders.clear();
                ArrayList folders = app.getFileManager().getAllFolderByPath(importController.currentPath, null);
                if (folders != null)
                    importController.folders.addAll(folders);
                importController.adapter.notifyDataSetChanged();
                importController.updateEmptyState();
                return;
            }
        }
    }
}
