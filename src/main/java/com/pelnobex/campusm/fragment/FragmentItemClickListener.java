/*
 * Serves row clicks for several fragments from one class, picking the behaviour by type and
 * casting the held fragment to match: 0 Alerts, 1 Directory, 3 Downloads, 4 FileViewer, 5
 * NewsList, 6 NewsView, and any other value, 2 included, Search. Most cases pass a Bundle to
 * FragmentHolder.navigate with a fixed destination number; Downloads starts a background refresh,
 * FileViewer opens folders or hands files to another app, and Search fills the query box. The type
 * must match the fragment passed in, or the cast throws ClassCastException.
 */
package com.pelnobex.campusm.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.DownloadListAdapter;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import helpers.BundleHelper;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

final class FragmentItemClickListener implements AdapterView.OnItemClickListener {
	
	public final int type;
	final Fragment fragment;
	
	public FragmentItemClickListener(final int type, final Fragment fragment) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		switch (this.type) {
		case 0: // Alerts
			final Bundle alertData = new Bundle();
			alertData.putSerializable("alert", (Serializable) ((Alerts) this.fragment).alerts.get(position));
			
			((FragmentHolder) ((Alerts) this.fragment).getActivity()).navigate(15, alertData);
			break;
		case 1: // Directory
			((Directory) this.fragment).app.dirPass = (HashMap) ((Directory) this.fragment).results.get(position);
			((FragmentHolder) ((Directory) this.fragment).getActivity()).navigate(5, null);
			break;
		case 3: // Downloads
			// The up-to-date marker row is not a download and ignores clicks.
			if (!((Downloads) this.fragment).listItems.get(position).equals(DownloadListAdapter.UP_TO_DATE_KEY)) {
				try {
					if (NetworkHelper.isNetworkConnected(((Downloads) this.fragment).getActivity())) {
						((Downloads) this.fragment).refreshRunnable = new DownloadsPostRunnable(this, position);
						new Thread(null, ((Downloads) this.fragment).refreshRunnable, "MagentoBackground").start();
					}
					else {
						Toast.makeText(((Downloads) this.fragment).getActivity(), "Internet connection required to update", Toast.LENGTH_LONG).show();
					}
				}
				catch (final Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4: // FileViewer
			final FileViewer fileViewer = (FileViewer) this.fragment;
			
			final Object listItem;
			// Same index source as FileLongClickListener, so a click and a long press on one row
			// reach the same item.
			if (MenuItemCompat.isActionViewExpanded(fileViewer.searchMenuItem)) {
				listItem = fileViewer.fileItems.get(position);
			}
			else {
				listItem = fileViewer.displayedItems.get(position);
			}
			
			if (listItem instanceof FolderData) {
				final FolderData folderData = (FolderData) listItem;
				
				final Bundle bundle = new Bundle();
				bundle.putString("path", folderData.getPath());
				bundle.putString("title", folderData.getName());
				
				((FragmentHolder) fileViewer.getActivity()).navigate(25, bundle);
			}
			else if (listItem instanceof FileData) {
				final FileData fileData = (FileData) listItem;
				
				//WRITE AND OPEN FILE 
				//get a File object representing the file
				final String path = fileData.getCachePath();
				final File file = new File(path);
				// Only the cached copy is opened; if it is missing, an error dialog is shown
				// instead.
				if (file.exists()) {
					// The extension is everything after the last dot: "/a/Report.PDF" gives "PDF",
					// and a path with no dot yields the whole path, since lastIndexOf returns -1.
					final String ext = path.substring(path.lastIndexOf('.') + 1,path.length());

					// The authority is the package name plus ".provider" and must match a
					// FileProvider declared in the manifest, or getUriForFile throws
					// IllegalArgumentException.
					final Uri uriForFile = FileProvider.getUriForFile(fileViewer.getActivity(), fileViewer.getActivity().getApplicationContext().getPackageName() + ".provider", file);
					
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					/*
	                 * set the mimetype for the file based on its extension for
	                 * example, possible data and type values for an mp4 file -
	                 * path to sd card e.g. /data/video.mp4 URI to the file e.g.
	                 * Uri.fromFile(new File("/data/video.mp4")) Type - MIME type
	                 * of the file e.g. - "video/mpeg4"
	                 */
					
					final String mime = FileManager.MIME_TABELE.get(ext.toLowerCase(Locale.UK));
					// Lower-casing with Locale.UK avoids locale-specific case rules, so "PDF"
					// looks up "pdf"; an extension missing from the table falls back to
					// "application/" plus the extension, e.g. "application/xyz".
					if (mime != null) {
						intent.setDataAndType(uriForFile, mime);
					}
					else {
						intent.setDataAndType(uriForFile, "application/" + ext.toLowerCase(Locale.UK));
					}
					
					// The read grant lets the receiving app open the content URI.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					try {
						fileViewer.startActivity(intent);
					}
					catch (final ActivityNotFoundException e) {
						fileViewer.displayErrorDialogWithMessage(DataHelper.getDatabaseString(fileViewer.getString(R.string.lp_Error)), DataHelper.getDatabaseString(fileViewer.getString(R.string.lp_cannot_find_app_to_open_file_type)));
					}
				}
				else {
					fileViewer.displayErrorDialogWithMessage(DataHelper.getDatabaseString(fileViewer.getString(R.string.lp_Error)), DataHelper.getDatabaseString(fileViewer.getString(R.string.lp_cannot_find_download_file)));
				}
			}
			break;
		case 5: // NewsList
			final Bundle feedData = new Bundle();
			
			@SuppressWarnings("unchecked")
			final HashMap<String, String> stringHashMap = (HashMap<String, String>) ((NewsList) this.fragment).adapter.getItem(position);
			
			feedData.putString("title", stringHashMap.get("desc"));
			feedData.putInt("feedindex", position);
			
			((FragmentHolder) ((NewsList) this.fragment).getActivity()).navigate(13, feedData);
			break;
		case 6: // NewsView
			final HashMap<String, String> newsItem = (HashMap<String, String>) ((NewsView) this.fragment).feedItems.get(position);
			
			// Opening the link and counting the insight hit are separate checks, so a row can do
			// both, either or neither.
			if (newsItem.containsKey("itemurl") && !newsItem.get("itemurl").equals("")) {
				final Bundle newsResource = BundleHelper.createBundle("url", newsItem.get("itemurl"));
				((FragmentHolder) ((NewsView) this.fragment).getActivity()).navigate(17, newsResource);
			}
			
			if (newsItem.containsKey("title") && !newsItem.get("title").equals("")) {
				((NewsView) this.fragment).app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, newsItem.get("title"));
			}
			
			break;
		default: // Search
			((Search) this.fragment).searchView.setQuery((String) ((Search) this.fragment).suggestionsAdapter.getItem(position), false);
			break;

		}
	}
}
