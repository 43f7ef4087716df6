package com.pelnobex.campusm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.fragment.map.CampusMapFragment;
import com.pelnobex.campusm.fragment.map.PositionDetailFragment;
import com.pelnobex.campusm.object.HttpClientGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images by URL into views. Downloads are kept in the "cmImageCacheDir" file cache, named
 * by the URL's hash code, and decoded bitmaps in a shared memory cache; queued requests are served
 * newest first by one ImageLoaderThread per loader.
 */
public class ImageLoader {

	/**
	 * Shared by every loader and keyed by URL. Soft references let the system reclaim bitmaps
	 * under memory pressure, so an entry can still yield null.
	 */
	static Map<String, SoftReference<Bitmap>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	ImageRequestStack requestQueue = new ImageRequestStack();

	/** Shown while an image loads and when it cannot be loaded. */
	int placeholderResId;

	/** Images are decoded at the smallest power-of-two scale that keeps both sides at least this size. */
	private final int requiredSize;

	private final File cacheDir;

	private final ImageLoaderThread loaderThread = new ImageLoaderThread(this);

	public ImageLoader(Context context, int requiredSize) {
		this(context, requiredSize, 0);
	}

	public ImageLoader(Context context, int requiredSize, int placeholderResId) {
		this.requiredSize = requiredSize;
		this.placeholderResId = placeholderResId;
		cacheDir = Utils.GetFileCacheDir(context, "cmImageCacheDir");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Below normal priority, so loading yields to the UI thread; as a daemon it does not keep
		// the JVM alive.
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread.setDaemon(true);
	}

	/**
	 * Shows the image at once when it is in memory; otherwise shows the placeholder and queues the
	 * download. The view's tag must hold the URL for the loaded image to be shown.
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		Bitmap bitmap = getFromMemory(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		requestQueue.cancelRequests(imageView);
		// The push and notifyAll share the stack's lock, so a thread waiting on pendingRequests
		// wakes up to the new request.
		synchronized (requestQueue.pendingRequests) {
			requestQueue.pendingRequests.push(new ImageLoadRequest(url, imageView));
			requestQueue.pendingRequests.notifyAll();
		}
		// The thread starts on first use. start() on a thread already started throws, hence the
		// NEW check.
		if (loaderThread.getState() == Thread.State.NEW) {
			loaderThread.start();
		}
		imageView.setImageResource(placeholderResId);
	}

	/**
	 * Blocking load at the given size, from the file cache or the network.
	 */
	public Bitmap LoadImage(String url, int size) {
		return fetchBitmap(url, size);
	}

	/**
	 * Blocking load at the loader's size, from the file cache or the network; null on failure.
	 */
	Bitmap fetchBitmap(String url) {
		return fetchBitmap(url, requiredSize);
	}

	public boolean isImageOnCache(String url) {
		// Only checks that the file exists; a cached file that cannot be decoded still counts.
		return getFromMemory(url) != null || cacheFile(url).exists();
	}

	/**
	 * The image from the memory or file cache, without downloading; null when not cached.
	 */
	public Bitmap getBitMapImage(String url) {
		Bitmap bitmap = getFromMemory(url);
		if (bitmap == null) {
			// Decodes at the loader's size and adds the result to the memory cache.
			bitmap = decodeFile(cacheFile(url), requiredSize);
			if (bitmap != null) {
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Downloads a map pin image into the cache, then redraws the map.
	 */
	public void downloadPinImageFromCampusmMapFragment(String url, CampusMapFragment fragment) {
		if (cachePin(url)) {
			fragment.resetupMapOnMainThread();
		}
	}

	/**
	 * Downloads a map pin image into the cache, then redraws the position's map section.
	 */
	public void downloadPinImage(String url, PositionDetailFragment fragment) {
		if (cachePin(url)) {
			fragment.setupMapSection();
		}
	}

	private boolean cachePin(String url) {
		Bitmap bitmap = fetchBitmap(url);
		if (bitmap != null) {
			memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap != null;
	}

	/**
	 * The file cache is tried first. A download is written to that same file and then decoded from
	 * it.
	 */
	private Bitmap fetchBitmap(String url, int size) {
		File file = cacheFile(url);
		Bitmap bitmap = decodeFile(file, size);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			InputStream in = HttpClientGenerator.openConnectionCheckRedirects(HttpClientGenerator.getHttpURLConnection(url, "GET"));
			OutputStream out = new FileOutputStream(file);
			Utils.CopyStream(in, out);
			out.close();
			in.close();
			return decodeFile(file, size);
		} catch (Exception e) {
			Dbg.e("ImageLoader : fetchBitmap", "error downloading " + url + ": " + e);
			return null;
		}
	}

	private File cacheFile(String url) {
		// Named by the URL's String.hashCode, which is the same on every run, so cached files are
		// found again after a restart.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	private static Bitmap getFromMemory(String url) {
		SoftReference<Bitmap> reference = memoryCache.get(url);
		return reference == null ? null : reference.get();
	}

	private static Bitmap decodeFile(File file, int size) {
		if (!file.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			bounds.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(file)) {
				BitmapFactory.decodeStream(in, null, bounds);
			}
			int scale = 1;
			// Doubles the scale while both sides stay at least size, using integer division. For
			// example, 1000x800 at size 200 gives scale 4 (250x200), because scale 8 would give
			// 125x100. A file that is not an image leaves outWidth at -1, so the scale stays 1 and
			// the decode below returns null.
			while (bounds.outWidth / (scale * 2) >= size && bounds.outHeight / (scale * 2) >= size) {
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			try (FileInputStream in = new FileInputStream(file)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			Dbg.e("ImageLoader : decodeFile", "error decoding " + file + ": " + e);
			return null;
		}
	}
}
