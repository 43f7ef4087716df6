package com.pelnobex.councilm.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

/**
 * OnClickListener for the photo input dialog, handling the camera permission.
 */
final class CameraPermissionClickListener implements View.OnClickListener
{
	/**
	 * The instance of the dialog to which this listener is associated.
	 */
	final PhotoInputDialog dialog;

	/**
	 * The listener to use when checking if the camera permission has been granted yet.
	 */
	final OnPermissionRequestListener listener;

	/**
	 * Initializes a new instance of the listener.
	 *
	 * @param dialog The instance of the dialog to which this listener is associated.
	 * @param listener The listener to use when checking if the camera permission has been granted yet.
	 */
	CameraPermissionClickListener(final PhotoInputDialog dialog, final OnPermissionRequestListener listener)
	{
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(final View view)
	{
		// Camera and image storage are requested together and stored under a single preference
		// key.
		final String[] permissions = {Manifest.permission.CAMERA, cmApp.IMAGE_PERMISSION};
		final PhotoInputDialog dialog = this.dialog;

		// When this returns false the helper may already have started a request, whose result goes
		// to the listener.
		if (PermissionsHelper.checkMultiplePermissions(dialog.getActivity(), permissions, "_shouldCheckCameraAndStorage", dialog.getString(R.string.camera_and_storage_default_permission_rationale), this.listener)) {
			//Permissions granted, so launch the camera
			PhotoInputDialog.launchCamera(dialog);
		} else if (!SharedPreferencesHelper.getBoolean(dialog.getActivity(), "_shouldCheckCameraAndStorage")) {
			//Permission has been denied
			new AlertDialog.Builder(dialog.getActivity()).setTitle(dialog.getString(R.string.permission_denied)).
					setMessage(dialog.getString(R.string.permission_camera__failure)).
					setPositiveButton(dialog.getString(R.string.permissions_settings), new PermissionDialogClickListener3(this, 1)).
					setNegativeButton(dialog.getString(R.string.generic_cancel), new PermissionDialogClickListener3(this, 0)).show();
		}

		// The chooser is dismissed on every path, including a denial or a pending request.
		dialog.cameraDialog.dismiss();
	}
}
