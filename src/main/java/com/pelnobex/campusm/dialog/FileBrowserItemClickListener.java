/*
 * Handles a tap on a file browser row. Tapping a folder opens it; tapping a file selects it and
 * closes the browser.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileBrowserItemClickListener implements AdapterView.OnItemClickListener
{
	final FileBrowserDialog dialog;

	FileBrowserItemClickListener(final FileBrowserDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		// The position indexes dialog.files, which must hold File objects in row order.
		File file = (File) dialog.files.get(position);
		if (file.isDirectory())
		{
			// currentPath is set before the list is rebuilt so the path shown matches the new
			// contents.
			dialog.currentPath = file.getAbsolutePath();
			dialog.reflashFileOnFileArray(new File(file.getAbsolutePath()).listFiles());
			dialog.fileListAdapter.notifyDataSetChanged();
			dialog.updatePathDisplay();
		}
		else if (file.isFile())
		{
			// The path is stored before the listener is called, so onFileSelected can read it from
			// the dialog.
			dialog.selectedFilePath = file.getAbsolutePath();
			if (dialog.fileSelectedListener != null)
			{
				dialog.fileSelectedListener.onFileSelected();
			}
			dialog.dismiss();
		}

		// This runs for both branches, and also when the entry is neither a directory nor a file.
		dialog.updateParentButton();
	}
}
