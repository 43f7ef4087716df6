/*
 * Passes a click on to the ImagePicker's useExistingListener, read at click time so a listener set
 * after this object was built is still called; with none set, the click does nothing.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

final class ImagePickerUseExistingClickListener implements View.OnClickListener {
    final ImagePicker picker;

    ImagePickerUseExistingClickListener(ImagePicker imagePicker) {
        this.picker = imagePicker;
    }

    @Override
    public final void onClick(View view) {
        ImagePicker imagePicker = this.picker;
        ImagePicker.OnImagePickerUseExistingListener onImagePickerUseExistingListener = imagePicker.useExistingListener;
        if (onImagePickerUseExistingListener != null) {
            onImagePickerUseExistingListener.onOnImagePickerReturn();
        }
    }
}
