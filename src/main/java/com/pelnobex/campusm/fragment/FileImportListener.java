package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.dialog.FileImporterDialog;

/**
 * Once the importer has copied the picked file into the store, shows the viewer's folder again
 * with the new file in it.
 */
final class FileImportListener extends FileImporterDialog.OnFileImportedListener {

	private final FileSelectedListener selectedListener;

	FileImportListener(FileSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	@Override
	public final void onFileImported() {
		// Reloads the folder of the viewer that opened the importer, reached through
		// selectedListener.
		FileViewer.loadFiles(selectedListener.fileViewer);
	}
}
