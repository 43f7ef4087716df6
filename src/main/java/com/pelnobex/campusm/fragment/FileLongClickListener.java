/*
 * Opens an action dialog when a file-viewer row is long-pressed, choosing its options by what the
 * row holds. It works through state on FileViewer: the open confirmDialog, pendingAction,
 * dialogMode and the selected folder or file, which the shared dialog listener later reads. Only
 * folders for which isMoodel is true and files with permission 0 or 1 get a dialog.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.MenuItemCompat;

import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FolderData;

final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final FileViewer fileViewer;
	/**
	 * One listener serves the option list and both buttons of every dialog built here.
	 */
	DialogInterface.OnClickListener dialogListener;
	
	FileLongClickListener(final FileViewer fileViewer) {
		this.fileViewer = fileViewer;
		this.dialogListener = new ActionDialogClickListener(this, 1);
	}

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		
		// Closing any earlier dialog and resetting pendingAction to -1 keeps at most one action
		// dialog open, so no earlier action is left pending.
		if (this.fileViewer.confirmDialog != null) {
			this.fileViewer.confirmDialog.dismiss();
			this.fileViewer.confirmDialog = null;
			this.fileViewer.pendingAction = -1;
		}
		this.fileViewer.dialogMode = -1;
		
		// While the search view is expanded the list shows fileItems, as in the click handler.
		final Object item = MenuItemCompat.isActionViewExpanded(this.fileViewer.searchMenuItem) ? this.fileViewer.fileItems.get(position) : this.fileViewer.displayedItems.get(position);
		if (item instanceof FolderData) {
			final FolderData folderData = (FolderData) item;
			this.fileViewer.selectedFolder = folderData;
			
			if (folderData.isMoodel()) {
				this.fileViewer.confirmDialog = new AlertDialog.Builder(this.fileViewer.getActivity()).setTitle(folderData.getName()).setSingleChoiceItems(FileViewer.basicItemOptions, -1, this.dialogListener).setPositiveButton("OK", this.dialogListener).setNegativeButton("Cancel", this.dialogListener).create();
				this.fileViewer.pendingAction = 0;
				this.fileViewer.confirmDialog.show();
			}
		}
		else if (item instanceof FileData) {
			final FileData fileData = ((FileData) item);
			this.fileViewer.selectedFile = fileData;
			
			// pendingAction records which list was shown: 0 for the folder options, 1 for the
			// email options, 2 for the full options.
			if (fileData.getPermission() == 0) {
				this.fileViewer.confirmDialog = new AlertDialog.Builder(this.fileViewer.getActivity()).setTitle(fileData.getFileName()).setSingleChoiceItems(FileViewer.emailItemOptions, -1, this.dialogListener).setPositiveButton("OK", this.dialogListener).setNegativeButton("Cancel", this.dialogListener).create();
				this.fileViewer.pendingAction = 1;
				this.fileViewer.confirmDialog.show();
			}
			else if (fileData.getPermission() == 1) {
				this.fileViewer.confirmDialog = new AlertDialog.Builder(this.fileViewer.getActivity()).setSingleChoiceItems(FileViewer.fullItemOptions, -1, this.dialogListener).setPositiveButton("OK", this.dialogListener).setNegativeButton("Cancel", this.dialogListener).create();
				this.fileViewer.pendingAction = 2;
				this.fileViewer.confirmDialog.show();
			}
		}
		
		// Returning true consumes the long press, so no item click fires for the same touch.
		return true;
	}
}
