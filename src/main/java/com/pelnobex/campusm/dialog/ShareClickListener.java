package com.pelnobex.campusm.dialog;

import android.app.AlertDialog;
import android.view.View;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;

/**
 * Share button handler that asks for image permission before showing the message-type buttons. On
 * success it sets messageType to 1 and shows those buttons. On denial it may offer the system
 * settings. The "_shouldCheckStorage" preference is shared with ShareImagePermissionListener,
 * which sets it to false after a permission result.
 */
final class ShareClickListener implements View.OnClickListener
{
	final ShareDialog dialog;

	ShareClickListener(final ShareDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View button)
	{
		// This listener receives the result of any permission request that checkPermissions
		// starts.
		ShareImagePermissionListener permissionListener = new ShareImagePermissionListener(this);
		boolean hasPermission = PermissionsHelper.checkPermissions(this.dialog.getActivity(), cmApp.IMAGE_PERMISSION, "_shouldCheckStorage", this.dialog.getString(R.string.file_default_permission_rationale), permissionListener);
		// With permission already held, messageType 1 marks the share as including the screen.
		if (hasPermission)
		{
			dialog.messageType = 1;
			dialog.showMessageTypeButtons();
		}
		else
		{
			// The settings alert appears only once the preference is false.
			// ShareImagePermissionListener sets it to false after a permission result, so later
			// denied taps offer the settings page.
			if (!SharedPreferencesHelper.getBoolean(this.dialog.getActivity(), "_shouldCheckStorage"))
			{
				new AlertDialog.Builder(this.dialog.getActivity())
				.setTitle(this.dialog.getString(R.string.permission_denied))
				.setMessage(this.dialog.getString(R.string.permissions_file_failure))
				.setPositiveButton(this.dialog.getString(R.string.permissions_settings), new PermissionRationaleClickListener(this, 1))
				.setNegativeButton(this.dialog.getString(R.string.generic_cancel), new PermissionRationaleClickListener(this, 0))
				.show();
			}
		}
	}
}
