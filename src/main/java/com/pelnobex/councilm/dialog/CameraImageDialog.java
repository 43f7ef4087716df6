/*
 * Shows a dialog with no title bar and two buttons, camera and gallery, and leaves both actions to
 * listeners supplied from outside. The setters must be called before the view is created, because
 * onCreateView attaches whatever listeners are stored at that moment. A setter called after that
 * has no effect on the buttons already shown.
 */
package com.pelnobex.councilm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.keele.R;

public class CameraImageDialog extends DialogFragment
{
    private View rootView;

    private View.OnClickListener cameraListener;
    private View.OnClickListener galleryListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_camera_gallery_picker, null);

        ((Button) rootView.findViewById(R.id.btnCamera)).setOnClickListener(cameraListener);
        ((Button) rootView.findViewById(R.id.btnGallery)).setOnClickListener(galleryListener);

        return rootView;
    }

    public void setOnCameraSelected(View.OnClickListener listener)
    {
        this.cameraListener = listener;
    }

    public void setOnImageSelected(View.OnClickListener listener)
    {
        this.galleryListener = listener;
    }

}
