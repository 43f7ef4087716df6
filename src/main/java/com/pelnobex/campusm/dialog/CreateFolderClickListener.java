/*
 * Creates a folder named by the text field inside the importer's current folder. It then reloads
 * that folder's listing so the new folder appears. The dialog's folders list, its adapter and
 * currentPath are shared with the other importer listeners.
 */
package com.pelnobex.campusm.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.filemanager.FolderData;

import java.util.ArrayList;

/**
 * Click listener for the 'Create' (folder) button
 */
final class CreateFolderClickListener implements DialogInterface.OnClickListener
{
	final FileImporterDialog dialog;
	final EditText           nameInput;

	CreateFolderClickListener(final FileImporterDialog fileImporterDialog, final EditText editText)
	{
		this.dialog    = fileImporterDialog;
		this.nameInput = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FileImporterDialog fileImporterDialog = this.dialog;
		// Records the page hit before the folder is created, so the hit is logged even if creation
		// does nothing.
		fileImporterDialog.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "FMCreateFolder");
		// The new folder's path is the current path, a slash and the typed name; for example,
		// "/Docs" and "Notes" give "/Docs/Notes". The current path is passed as its parent.
		fileImporterDialog.app.getFileManager().createFolder(fileImporterDialog.currentPath + "/" + nameInput.getText().toString(), fileImporterDialog.currentPath, false);

		// The list is cleared before the lookup, so a null lookup leaves the view empty rather
		// than stale.
		fileImporterDialog.folders.clear();
		ArrayList<FolderData> folders = fileImporterDialog.app.getFileManager().getAllFolderByPath(fileImporterDialog.currentPath, null);
		if (folders != null)
		{
			fileImporterDialog.folders.addAll(folders);
		}

		fileImporterDialog.adapter.notifyDataSetChanged();
		// The adapter is notified first, then the path label and empty state are updated for the
		// reloaded list.
		fileImporterDialog.refreshPathAndEmptyState();
	}
}
