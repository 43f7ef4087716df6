package com.pelnobex.councilm.object;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a content Uri, for reading a picked photo's EXIF data.
 */
public class UriHelper {

	/** The media store's file path for the Uri, or null when it has none (e.g. a file: Uri). */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		String path = null;
		try {
			// A provider without the DATA column makes getColumnIndexOrThrow throw. The catch
			// turns that, and any query failure, into null.
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				// An empty result leaves path null.
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		} catch (Exception e) {
			path = null;
		}
		return path;
	}
}
