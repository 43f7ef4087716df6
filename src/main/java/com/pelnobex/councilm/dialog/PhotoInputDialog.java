/*
 * Lets the user build a list of photos from the camera or gallery. When an image carries an EXIF
 * position, it offers that position as the report location. onCreateView wires the grid, whose
 * item clicks go to PhotoRemoveListener, and the add, cancel and OK buttons. It also registers an
 * activity-result listener on the host FragmentHolder, which onDestroy removes again.
 * showSourceChooser opens a CameraImageDialog whose buttons first pass through permission
 * listeners. launchCamera writes into a temp file and keeps its file: Uri in imageUri.
 * readExifLocation asks whether to use a found latitude and longitude.
 */
package com.pelnobex.councilm.dialog;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.core.content.FileProvider;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.UriHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoInputDialog extends DialogFragment
{
    public static final int DEFAULT_MODE = 0;

    OnPhotosSelectedListener photosListener;

    private FragmentHolder.OnActivityResultListener activityResultListener;

    private View rootView;
    private Button okButton;
    private Button cancelButton;
    private Button addPhotoButton;

    private GridView photoGrid;

    CameraImageDialog cameraDialog;

    /**
     * This is a raw list that setPhotos replaces with the caller's own list object.
     */
    ArrayList photos = new ArrayList();

    PhotoAdapter photoAdapter;

    ContentResolver contentResolver;
    LayoutInflater layoutInflater;

    /**
     * Null until launchCamera has created a temp file; after that it holds the file: Uri of that
     * file.
     */
    Uri imageUri = null;

    PostcodeDialog.OnPostcodeSelectedListener postcodeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_photo_input, null);

        this.layoutInflater = inflater;

        contentResolver = getActivity().getContentResolver();

        TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        TextView subtitleView = (TextView) rootView.findViewById(R.id.tvSubtitle);

        okButton = (Button) rootView.findViewById(R.id.btnOK);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        addPhotoButton = (Button) rootView.findViewById(R.id.btnAddPhoto);

        photoGrid = (GridView) rootView.findViewById(R.id.gvGrid);

        photoAdapter = new PhotoAdapter(this);

        photoGrid.setAdapter(photoAdapter);

        // Add and Cancel share PhotoInputClickListener and are told apart by the mode, 0 for add
        // and 1 for cancel.
        photoGrid.setOnItemClickListener(new PhotoRemoveListener(this));

        addPhotoButton.setOnClickListener(new PhotoInputClickListener(this, 0));

        cancelButton.setOnClickListener(new PhotoInputClickListener(this, 1));

        okButton.setOnClickListener(new PhotoSubmitClickListener(this));

        // The listener is kept in a field so that onDestroy can remove the same instance. The host
        // activity must be a FragmentHolder, or the cast throws ClassCastException.
        activityResultListener = new PhotoActivityResultListener(this);

        ((FragmentHolder) getActivity()).addOnActivityResultListener(activityResultListener);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        ((FragmentHolder) getActivity()).removeOnActivityResultListener(activityResultListener);
    }

    /**
     * Keeps the caller's list object itself, not a copy, so both sides see the same list.
     */
    public void setPhotos(ArrayList<Uri> photos)
    {
        this.photos = photos;
    }

    public void setPhotoListener(OnPhotosSelectedListener listener)
    {
        this.photosListener = listener;
    }

    public void setPostcodeListener(PostcodeDialog.OnPostcodeSelectedListener listener)
    {
        this.postcodeListener = listener;
    }

    static void launchCamera(PhotoInputDialog dialog)
    {
        cmApp app = (cmApp) dialog.getActivity().getApplication();
        // The name is the app name, an underscore and the current millisecond count, such as
        // "App_123456". createTempFile adds its own digits and the ".jpg" suffix.
        String tempName = app.appName + "_" + System.currentTimeMillis();
        File tempFile = null;

        try {
            // The file goes in the shared public Pictures directory. If creation throws
            // IOException, tempFile stays null and the method returns at the check below without
            // starting the camera.
            tempFile = File.createTempFile(tempName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(tempFile != null)
        {
            // For example, "/storage/Pictures/App_123456789.jpg" becomes
            // "file:/storage/Pictures/App_123456789.jpg". readExifLocation strips the "file:"
            // prefix again when it has no real path.
            dialog.imageUri = Uri.parse("file:" + tempFile.getAbsolutePath());
        } else {
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is given the file through the app's FileProvider, as another app may not
        // be handed a file: Uri; imageUri keeps the file's own path for reading it back.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(dialog.getActivity(), dialog.getActivity().getApplicationContext().getPackageName() + ".provider", tempFile));
        // Without write permission on the provider Uri, the camera app could not save the picture
        // into the temp file.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request code 1 marks this result as coming from the camera.
        dialog.startActivityForResult(cameraIntent, 1);
    }

    static void readExifLocation(final PhotoInputDialog dialog, Uri imageUri)
    {
        // UriHelper is tried first. When it returns null, the Uri text minus "file:" is used as
        // the path, which matches the Uris built by launchCamera.
        String realPath = UriHelper.getRealPathFromURI(dialog.getActivity(), imageUri);

        File file = null;

        if (realPath != null) {
            file = new File(realPath);
        } else {
            file = new File(imageUri.toString().replace("file:", ""));
        }

        ExifInterface exif = null;
        // A missing file, for example a content: Uri that has no real path, ends the method with
        // no prompt.
        if(file.exists()) {
            try {
                exif = new ExifInterface(file.getAbsolutePath());

                float[] latlong = new float[2];
                // getLatLong fills latlong[0] with latitude and latlong[1] with longitude. It
                // returns false when the image lacks those tags, and then no prompt is shown.
                boolean result = exif.getLatLong(latlong);
                if (result) {
                    // Yes passes the coordinate pair to AddressSelectClickListener. Cancel goes to
                    // ConfirmClickListener with code 1.
                    new AlertDialog.Builder(dialog.getActivity())
                            .setMessage("This image contains location information. Would you like to use this as the location of this report?")
                            .setTitle("Location")
                            .setPositiveButton(dialog.getString(android.R.string.yes), new AddressSelectClickListener(dialog, latlong))
                            .setNegativeButton(dialog.getString(android.R.string.cancel), new ConfirmClickListener(dialog, 1))
                            .create()
                            .show();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds a new CameraImageDialog and stores it in cameraDialog. The camera button
     * goes through CameraPermissionClickListener and the gallery button through
     * PhotoPickClickListener, each with its own permission listener.
     */
    static void showSourceChooser(PhotoInputDialog dialog)
    {
        PhotoPermissionListener cameraPermissionListener = new PhotoPermissionListener(dialog);
        PhotoPermissionListener2 galleryPermissionListener = new PhotoPermissionListener2(dialog);

        dialog.cameraDialog = new CameraImageDialog();

        // The listeners are set before show, because CameraImageDialog attaches them in its
        // onCreateView.
        dialog.cameraDialog.setOnCameraSelected(new CameraPermissionClickListener(dialog, cameraPermissionListener));

        dialog.cameraDialog.setOnImageSelected(new PhotoPickClickListener(dialog, galleryPermissionListener));

        // The chooser is shown through the child fragment manager, so it is nested under this
        // dialog.
        dialog.cameraDialog.show(dialog.getChildFragmentManager(), "_CAMERAIMAGESELECTOR");
    }



    /**
     * Callers subclass this to receive the chosen photo Uris.
     */
    public abstract static class OnPhotosSelectedListener
    {
        public abstract void onPhotosSelected(ArrayList<Uri> selectedPhotos);
    }

}
