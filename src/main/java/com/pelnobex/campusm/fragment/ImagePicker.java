/*
 * Dialog that offers two ways to get an image, taking a picture or using an existing one, with
 * each button wired to its own click listener built with this dialog. It also defines the argument
 * keys that ImageCropFragment reads for crop size, format, quality, sizing and overlay. The two
 * abstract listener types are kept in fields through their setters.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.keele.R;

public class ImagePicker extends DialogFragment {

    /**
     * Each listener type has a single callback; instances are stored only through the setters
     * below.
     */
    public static abstract class OnImagePickerTakePictureListener {

        public abstract void onOnImagePickerReturn();

    }

    public static abstract class OnImagePickerUseExistingListener {

        public abstract void onOnImagePickerReturn();

    }

    /**
     * Argument key strings; ImageCropFragment reads the width, height, format, quality, sizing and
     * overlay keys from its arguments.
     */
    public static final String TAG_EXTRA_CB = "_cb";

    public static final String TAG_EXTRA_WIDTH = "_width";
    public static final String TAG_EXTRA_HEIGHT = "_height";
    public static final String TAG_EXTRA_SAVE = "_save";
    public static final String TAG_EXTRA_CAMERA = "_camera";

    public static final String TAG_EXTRA_OVERLAY = "_overlay";
    public static final String TAG_EXTRA_FORMAT = "_format";
    public static final String TAG_EXTRA_QUALITY = "_quality";

    public static final String TAG_EXTRA_SIZING = "_sizing";

    public static final String TAG_EXTRA_THUMBFORMAT = "_thumb_format";
    public static final String TAG_EXTRA_THUMBHEIGHT = "_thumb_height";
    public static final String TAG_EXTRA_THUMBSIZING = "_thumb_sizing";
    public static final String TAG_EXTRA_THUMBQUALITY = "_thumb_quality";
    public static final String TAG_EXTRA_THUMBWIDTH = "_thumb_width";


    Button takePictureButton;
    Button useExistingButton;

    OnImagePickerTakePictureListener takePictureListener;
    OnImagePickerUseExistingListener useExistingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated against the container without attaching, since the dialog supplies the parent.
        View rootView = inflater.inflate(R.layout.fragment_imagepicker, container, false);

        takePictureButton = (Button)rootView.findViewById(R.id.btnTakePicture);
        useExistingButton = (Button)rootView.findViewById(R.id.btnUseExisting);

        // getDialog() is non-null only when the fragment is shown as a dialog; embedded use would
        // throw here.
        getDialog().setTitle("Select an Image");
        takePictureButton.setOnClickListener(new ImagePickerClickListener(this));
        useExistingButton.setOnClickListener(new ImagePickerUseExistingClickListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setTakePictureListener(OnImagePickerTakePictureListener listener) {
        takePictureListener = listener;
    }

    public void setUseExistingListener(OnImagePickerUseExistingListener listener) {
        useExistingListener = listener;
    }

}
