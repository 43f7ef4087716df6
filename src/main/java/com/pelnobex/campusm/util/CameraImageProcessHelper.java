package com.pelnobex.campusm.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers for the image picker: the rotation a photo needs, and saving a bitmap.
 */
public class CameraImageProcessHelper {

	/**
	 * @return the clockwise rotation in degrees (0, 90, 180 or 270) recorded in the picture's
	 *         EXIF data, or 0 when it cannot be read.
	 */
	public static int getOrientation(Activity activity, Uri uri) {
		// Any failure, including a URI that cannot be opened or unreadable EXIF data, gives 0,
		// which means no rotation.
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return new ExifInterface(in).getRotationDegrees();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * As getOrientation, falling back to the file at path when the URI cannot be opened.
	 */
	public static int getCameraPhotoOrientation(Activity activity, Uri uri, String path) {
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			return new ExifInterface(in).getRotationDegrees();
		} catch (Exception e) {
			try {
				// The path is tried only after the URI fails; a path that cannot be read gives 0.
				return new ExifInterface(path).getRotationDegrees();
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG to a new temporary file.
	 *
	 * @return the file's path
	 */
	public static String saveBitmap(Bitmap bitmap) throws IOException {
		// The file goes in the system temp directory under a unique name; the caller owns it.
		File file = File.createTempFile("image", ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 100 gives the least loss and the largest file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file.getPath();
	}
}
