package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

/**
 * Alternate implementation of the {@link DialogInterface.OnClickListener}
 * for the file manager page.
 * It can handle multiple kinds of actions based on the action integer
 * set on listener creation.
 */
final class FileViewerDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * 1 records a sort choice, 2 applies it, 3 cancels it, and 5 and 7 delete the selected file.
	 * Other values do nothing.
	 */
	public final int action;
	final FileViewer viewer;

	/**
	 * Sole constructor.
	 *
	 * @param viewerIn The owning fragment.
	 * @param actionIn The integer-defined action that is handled by this listener.
	 */
	public FileViewerDialogClickListener(FileViewer viewerIn, int actionIn) {
		action = actionIn;
		viewer = viewerIn;
	}

	@Override
	public final void onClick(final DialogInterface ignored, final int which) {
		switch (action) {
			case 1: {
				// which is the clicked list index. It stays pending until the confirm action.
				viewer.sortField = which;
				return;
			}
			case 2: {
				// The confirmed choice becomes sortOrder, which FileOrderComparator reads.
				viewer.sortOrder = viewer.sortField;
				viewer.sortDialog.dismiss();
				// -1 marks that no sort choice is pending.
				viewer.sortField = -1;
				FileViewer.sortFiles(viewer);
				return;
			}
			case 3: {
				viewer.sortDialog.dismiss();
				viewer.sortField = -1;
				return;
			}
			case 5: { /* Delete selected file, and reload the file list. */
				viewer.app.getFileManager().deleteFile(viewer.selectedFile.getPath());
				FileViewer.loadFiles(viewer);
				return;
			}
			case 7: {
				viewer.app.getFileManager().deleteFile(viewer.selectedFile.getPath());
				FileViewer.loadFiles(viewer);
				return;
			}
		}
	}
}
