/*
 * Handles the answer to the storage permission request started by ShareClickListener. On grant it
 * continues to the share buttons. On denial it offers the app settings.
 */
package com.pelnobex.campusm.dialog;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class ShareImagePermissionListener extends OnPermissionRequestListener
{
	final ShareClickListener clickListener;

	ShareImagePermissionListener(final ShareClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public final void onRequestPermissionsResult(String[] permissions, int[] grantResults)
	{
		// The flag is cleared for either answer. On the next denied tap, ShareClickListener then
		// shows its settings alert.
		SharedPreferencesHelper.saveBoolean(clickListener.dialog.getActivity(), "_shouldCheckStorage", false);
		// Only the first result is read, so the request is expected to carry one permission.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			// The permission is checked again with ContextCompat before the share buttons are
			// shown.
			if (ContextCompat.checkSelfPermission(this.clickListener.dialog.getActivity(), cmApp.IMAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)
			{
				// This matches ShareClickListener's granted path: messageType 1 and the type
				// buttons.
				clickListener.dialog.messageType = 1;
				clickListener.dialog.showMessageTypeButtons();
			}
		}
		else
		{
			// permission was denied
			new AlertDialog.Builder(clickListener.dialog.getActivity())
			.setTitle(clickListener.dialog.getString(R.string.permission_denied))
			.setMessage(clickListener.dialog.getString(R.string.permission_storage_failure))
			.setPositiveButton(clickListener.dialog.getString(R.string.permissions_settings), new SettingsOrDismissClickListener(this, 1))
			.setNegativeButton(clickListener.dialog.getString(R.string.generic_cancel), new SettingsOrDismissClickListener(this, 0))
			.show();
		}
	}
}
