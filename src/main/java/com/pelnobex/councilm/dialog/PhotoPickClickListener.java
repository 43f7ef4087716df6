package com.pelnobex.councilm.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

/**
 * OnClickListener for the photo input dialog, handling the file selection.
 */
final class PhotoPickClickListener implements View.OnClickListener
{
	/**
	 * The instance of the dialog to which this listener is associated.
	 */
	final PhotoInputDialog dialog;

	/**
	 * The listener to use when checking if the file permission has been granted yet.
	 */
	final OnPermissionRequestListener listener;

	/**
	 * Initializes a new instance of the listener.
	 *
	 * @param dialog The instance of the dialog to which this listener is associated.
	 * @param listener The listener to use when checking if the file permission has been granted yet.
	 */
	PhotoPickClickListener(final PhotoInputDialog dialog, final OnPermissionRequestListener listener)
	{
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(final View view)
	{
		final PhotoInputDialog dialog = this.dialog;

		// When this returns false the helper may already have started the storage request, whose
		// result goes to the listener.
		if (PermissionsHelper.checkPermissions(dialog.getActivity(), cmApp.IMAGE_PERMISSION, "_shouldCheckStorage", dialog.getString(R.string.file_default_permission_rationale), this.listener)) {
			//There are permissions to allow access to the files
			final Intent interestsIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 0 is shared with the picker launched after a permission grant.
			dialog.startActivityForResult(interestsIntent, 0);
		} else if (!SharedPreferencesHelper.getBoolean(dialog.getActivity(), "_shouldCheckStorage")) {
			//Permission has been denied
			new AlertDialog.Builder(dialog.getActivity()).setTitle(dialog.getString(R.string.permission_denied)).
					setMessage(dialog.getString(R.string.permission_camera__failure)).
					setPositiveButton(dialog.getString(R.string.permissions_settings), new PermissionDialogClickListener4(this, 1)).
					setNegativeButton(dialog.getString(R.string.generic_cancel), new PermissionDialogClickListener4(this, 0)).show();
		}

		// The chooser is dismissed whatever the permission outcome.
		dialog.cameraDialog.dismiss();
	}
}
