/*
 * Handles the confirm button of a rename dialog. It passes the selected folder's or file's path
 * and the typed name to the app's file manager, clears that selection, and reloads the viewer's
 * list. isFolder is fixed at construction and decides which selection field is read.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

final class FileRenameClickListener implements DialogInterface.OnClickListener
{
	final FileViewer viewer;
	final boolean isFolder;
	final EditText nameInput;

	FileRenameClickListener(FileViewer viewerIn, boolean isFolderIn, EditText nameInputIn) {
		viewer = viewerIn;
		isFolder = isFolderIn;
		nameInput = nameInputIn;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int ignored)
	{
		if (isFolder) {
			viewer.app.getFileManager().renameFolder(viewer.selectedFolder.getPath(), nameInput.getText().toString());
			viewer.selectedFolder = null;
		} else {
			viewer.app.getFileManager().renameFile(viewer.selectedFile.getPath(), nameInput.getText().toString());
			viewer.selectedFile = null;
		}
		FileViewer.loadFiles(viewer);
	}
}
