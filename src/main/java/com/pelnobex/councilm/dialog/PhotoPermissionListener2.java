package com.pelnobex.councilm.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

/**
 * Permission listener for the {@link PhotoInputDialog}.
 */
final class PhotoPermissionListener2 extends OnPermissionRequestListener
{
	/**
	 * The dialog with which the listener is associated.
	 */
	final PhotoInputDialog dialog;

	/**
	 * Initializes a new instance of the listener.
	 *
	 * @param dialog The dialog with which the listener is associated.
	 */
	PhotoPermissionListener2(final PhotoInputDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onRequestPermissionsResult(final String[] permissions, final int[] grantResults)
	{
		final PhotoInputDialog dialog = this.dialog;

		//The permission dialog has been shown. Set this value to be false so that a later denial can be detected.
		SharedPreferencesHelper.saveBoolean(dialog.getActivity(), "_shouldCheckStorage", false);

		// Only the first result is read, which assumes exactly one permission was requested; an
		// empty array would throw here.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The permission is checked again before the picker opens; if this second check fails,
			// nothing at all happens.
			if (ContextCompat.checkSelfPermission(dialog.getActivity(), cmApp.IMAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
				//The permission has been granted.
				Intent interestsIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 0 is the same one the pick button uses, so both paths come back
				// through one result handler.
				dialog.startActivityForResult(interestsIntent, 0);
			}
		} else {
			//The permission has been denied.
			new AlertDialog.Builder(dialog.getActivity()).setTitle(dialog.getString(R.string.permission_denied)).
					setMessage(dialog.getString(R.string.permissions_file_failure)).
					setPositiveButton(dialog.getString(R.string.permissions_settings), new PermissionDialogClickListener2(this, 1)).
					setNegativeButton(dialog.getString(R.string.generic_cancel), new PermissionDialogClickListener2(this, 0)).show();
		}
	}
}
