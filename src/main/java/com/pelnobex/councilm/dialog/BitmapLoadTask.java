package com.pelnobex.councilm.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileNotFoundException;

/**
 * Task for loading the bitmap via the Uri and then sending it to the ImageView.
 */
final class BitmapLoadTask extends AsyncTask
{
	/**
	 * The instance of the PhotoAdapter in which the Task is being used.
	 */
	final PhotoAdapter adapter;

	/**
	 * The ImageView to which the loaded bitmap will be sent.
	 */
	final ImageView imageView;

	/**
	 * The Uri for the bitmap to load.
	 */
	final Uri uri;

	/**
	 * The bitmap that's going to be loaded.
	 */
	Bitmap bitmap = null;

	/**
	 * Initializes a new instance of the Task class.
	 *
	 * @param adapter The instance of the PhotoAdapter in which the Task is being used.
	 * @param uri The Uri for the bitmap to load.
	 * @param imageView The ImageView to which the loaded bitmap will be sent.
	 */
	BitmapLoadTask(final PhotoAdapter adapter, final Uri uri, final ImageView imageView)
	{
		super();
		this.adapter = adapter;
		this.uri = uri;
		this.imageView = imageView;
	}

	@Override
	protected final Object doInBackground(final Object[] params)
	{
		final Void[] voids = (Void[])params;

		//Attempt to load a bitmap from the Uri
		try {
			// decodeStream gives null for data it cannot decode, which clears the image in
			// onPostExecute. The stream is never closed.
			this.bitmap = BitmapFactory.decodeStream(this.adapter.dialog.contentResolver.openInputStream(uri));
		} catch (FileNotFoundException e) {
			// A missing file leaves the bitmap null, so the view is cleared instead of showing a
			// stale image.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected final void onPostExecute(final Object o)
	{
		super.onPostExecute((Void)o);
		// The view may have been recycled for another position by now, so a late task can put its
		// photo in the wrong cell.
		imageView.setImageBitmap(this.bitmap);
	}
}
