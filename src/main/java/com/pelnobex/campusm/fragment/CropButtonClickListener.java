package com.pelnobex.campusm.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;

import java.io.ByteArrayOutputStream;

/**
 * Implementation of the general-purpose click listener
 * for the image crop page.
 * <p>
 * The sole difference between the two modes are their intended button (Cancel or Done.)
 */
final class CropButtonClickListener implements View.OnClickListener {
	public final int action;
	final ImageCropFragment fragment;

	/**
	 * Sole constructor.
	 * @param fragmentIn The owning fragment.
	 * @param actionIn The selected kind of action.
	 */
	public CropButtonClickListener(ImageCropFragment fragmentIn, int actionIn) {
		action = actionIn;
		fragment = fragmentIn;
	}

	@Override
	public final void onClick(final View ignored) {
		switch (action) {
			case 0: { /* Cancel button action. */
				((FragmentHolder) fragment.getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
				return;
			}
			default: { /* This is the done button action. */
				/* Hide the overlay so it is not drawn into the capture. */
				fragment.overlayImageView.setAlpha(0f);
				// Captures the whole root view, background first, at its on-screen pixel size.
				Bitmap bitmap = Bitmap.createBitmap(fragment.rootView.getWidth(),
						                    fragment.rootView.getHeight(),
						                    Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				fragment.rootView.getBackground().draw(canvas);
				fragment.rootView.draw(canvas);
				Rect roundCrop = fragment.getCropRect();
				// The crop rectangle must lie inside the captured bitmap, or createBitmap throws.
				Bitmap bitmap3 = Bitmap.createBitmap(bitmap, roundCrop.left, roundCrop.top, roundCrop.width(), roundCrop.height());
				// createBitmap may return the same instance. Recycling it in that case would
				// destroy the result.
				if (bitmap3 != bitmap) {
					bitmap.recycle();
				}
				if (fragment.cropListener != null) {
					// Scales to cropWidth by cropHeight, with the fractions truncated to int.
					bitmap = Bitmap.createScaledBitmap(bitmap3, (int) fragment.cropWidth, (int) fragment.cropHeight, true);
					if (bitmap3 != bitmap) {
						bitmap3.recycle();
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					final int q;
					if (fragment.quality != null) {
						// quality must be a numeric string, or parseInt throws. JPEG accepts 0 to
						// 100, and the default is 100.
						q = Integer.parseInt(fragment.quality);
					} else {
						q = 100;
					}
					// PNG is used only when format contains "png", and PNG ignores the quality
					// value.
					if ((fragment.format == null) || (!fragment.format.contains("png"))) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, q, stream);
					} else {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					}
					fragment.cropListener.finishCroppingWithImage(stream.toByteArray(), fragment.latitude, fragment.longitude, fragment.createDate, fragment.paramBundle);
					bitmap.recycle();
				}
				((FragmentHolder) fragment.getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
				return;
			}
		}
	}
}
