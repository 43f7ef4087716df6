package com.pelnobex.campusm.fragment;

import android.view.ViewTreeObserver;

import com.pelnobex.campusm.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Global layout listener for the image crop page.
 * Until sizing is done, sets up the crop area and the overlay image loader.
 */
final class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ImageCropFragment fragment;

	/**
	 * Sole constructor.
	 *
	 * @param fragmentIn The owning fragment.
	 */
	OverlayLayoutListener(ImageCropFragment fragmentIn) {
		fragment = fragmentIn;
	}

	@Override
	public final void onGlobalLayout() {
		ImageCropFragment frag = fragment;
		// Global layout callbacks repeat, so this setup runs only while sizingDone is false.
		if (!frag.sizingDone) {
			frag.applyMinScale();
			frag.createInitialRect();
			frag.overlayUrl = frag.getArguments().getString("_overlay");
			if ((frag.overlayUrl != null) && (!frag.overlayUrl.isEmpty())) {
				// The loader exists only when an overlay URL is present and non-empty. 320 matches
				// the size passed to LoadImage in DispatchRunnable2 case 7.
				frag.imageLoader = new ImageLoader(frag.getActivity(), 320);
				// Only strings containing '%' are decoded. For example, "a%20b.png" becomes "a
				// b.png".
				if (frag.overlayUrl.contains("%")) {
					try {
						frag.overlayUrl = URLDecoder.decode(frag.overlayUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If decoding fails the overlay URL becomes null, but the loader created
						// above remains set.
						frag.overlayUrl = null;
					}
				}
			}
		}
	}
}
