package com.pelnobex.campusm.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.util.Utils;

import java.io.File;

/**
 * Implementation of the OnPermissionRequestListener for the WebApp's
 * file download storage permission.
 */
final class StoragePermissionListener extends OnPermissionRequestListener {
	final WebApp webApp;
	final String fileUrl;

	/**
	 * Sole constructor.
	 *
	 * @param webAppIn The owning WebApp.
	 * @param fileUrlIn The URL of the file to download when access is granted.
	 */
	StoragePermissionListener(WebApp webAppIn, String fileUrlIn) {
		webApp = webAppIn;
		fileUrl = fileUrlIn;
	}

	/**
	 * Creates the file cache folder and runs the file download task when access
	 * is granted, otherwise offers to open the app settings.
	 *
	 * @param permissions The permission names that were updated.
	 * @param grantResults The grant results for the corresponding permissions which is either
	 * {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}.
	 */
	@Override
	public final void onRequestPermissionsResult(final String[] permissions, final int[] grantResults) {
		// The check flag is cleared whatever the result.
		SharedPreferencesHelper.saveBoolean(webApp.getActivity(), "_shouldCheckStorage", false);
		// Only the first result is read, so an empty array would throw.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// From API 33 the version alone passes. Below it, the write permission is checked
			// again.
			if ((Build.VERSION.SDK_INT >= 33) || (ContextCompat.checkSelfPermission(webApp.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				File folder = Utils.GetFileCacheDir(webApp.getActivity(), "cmCacheFileDir");
				// The result of mkdirs is not checked before the download starts.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				webApp.new DownloadFileTask().execute(fileUrl);
			}
		} else { /* Permission denied: offer to open the app settings. */
			// The positive button opens the app settings (1), and the negative button dismisses
			// the dialog (0).
			new AlertDialog.Builder(webApp.getActivity()).setTitle(webApp.getString(R.string.permission_denied))
					.setMessage(webApp.getString(R.string.permissions_file_failure))
					.setPositiveButton(webApp.getString(R.string.permissions_settings), new PermissionRationaleClickListener(this, 1))
					.setNegativeButton(webApp.getString(R.string.generic_cancel), new PermissionRationaleClickListener(this, 0)).show();
		}
	}
}
