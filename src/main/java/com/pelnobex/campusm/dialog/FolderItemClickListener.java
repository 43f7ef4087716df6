/*
 * Opens the tapped folder in the importer. The list is replaced with that folder's children and
 * the path and parent button are updated.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.filemanager.FolderData;

import java.util.ArrayList;

final class FolderItemClickListener implements AdapterView.OnItemClickListener
{
	final FileImporterDialog dialog;

	FolderItemClickListener(FileImporterDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View target, int position, long id)
	{
		FolderData data = (FolderData) dialog.folders.get(position);
		// The children are fetched before the list is cleared, because data comes from that list.
		ArrayList<FolderData> folders = dialog.app.getFileManager().getAllFolderByPath(data.getPath(), null);

		dialog.folders.clear();
		// A null lookup leaves the list empty.
		if (folders != null)
		{
			dialog.folders.addAll(folders);
		}
		// currentPath is updated before the refresh calls, which read it.
		dialog.currentPath = data.getPath();
		dialog.adapter.notifyDataSetChanged();
		dialog.refreshPathAndEmptyState();
		dialog.updateParentButtonVisibility();
	}
}
