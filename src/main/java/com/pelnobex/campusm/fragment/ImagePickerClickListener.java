package com.pelnobex.campusm.fragment;

import android.view.View;

/**
 * Implementation of the click listener
 * for the image picker page.
 */
final class ImagePickerClickListener implements View.OnClickListener {
	final ImagePicker picker;

	/**
	 * Sole constructor.
	 * @param pickerIn The owning image picker.
	 */
	ImagePickerClickListener(ImagePicker pickerIn) {
		picker = pickerIn;
	}

	/**
	 * Notifies the take-picture listener, if one is set.
	 */
	@Override
	public final void onClick(final View ignored) {
		// A click does nothing when no take-picture listener is set.
		if (picker.takePictureListener != null) {
			picker.takePictureListener.onOnImagePickerReturn();
		}
	}
}
