/*
 * When a file is picked in the file browser, opens a FileImporterDialog given the picked path as
 * "path" and the viewer's current folder as "destination". Its FileImportListener is wired before
 * show, and the dialog goes on the child fragment manager under the tag "FILE_DROPPER".
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import com.pelnobex.campusm.dialog.FileBrowserDialog;
import com.pelnobex.campusm.dialog.FileImporterDialog;
import com.pelnobex.campusm.keele.R;

import helpers.BundleHelper;

final class FileSelectedListener extends FileBrowserDialog.OnFileSelectedListener {
	
	final FileViewer fileViewer;

	FileSelectedListener(final FileViewer fileViewer) {
		super();
		this.fileViewer = fileViewer;
	}

	@Override
	public final void onFileSelected() {
		
		final Bundle args = BundleHelper.createBundle("path", this.fileViewer.fileBrowserDialog.getSelectedFilePath());
		args.putString("destination", this.fileViewer.currentPath);
		
		// Replaces any earlier importer reference on FileViewer, so later code sees only the
		// newest dialog.
		this.fileViewer.fileImporterDialog = new FileImporterDialog();
		this.fileViewer.fileImporterDialog.setArguments(args);
		this.fileViewer.fileImporterDialog.setOnFileImportedListener(new FileImportListener(this));
		this.fileViewer.fileImporterDialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
		this.fileViewer.fileImporterDialog.show(this.fileViewer.getChildFragmentManager(), "FILE_DROPPER");
	}
}
