/*
 * Receives the result of the camera and image permission request for the photo dialog. If both are
 * granted, it checks them again and opens the camera. Otherwise it shows an alert that can send
 * the user to app settings. The saved flag is cleared before the results are read, so it is set to
 * false whether or not the permissions were granted.
 */
package com.pelnobex.councilm.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class PhotoPermissionListener extends OnPermissionRequestListener {
	
	final PhotoInputDialog dialog;
	
	PhotoPermissionListener(PhotoInputDialog dialog) {
		
		this.dialog = dialog;
	}
	
	/**
	 * Called when camera permission results returned. If permission is granted launches the camera app
	 */
	
	@Override
	public final void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		
		// set shouldCheckCameraAndStorage to false regardless
		SharedPreferencesHelper.saveBoolean(dialog.getActivity(), "_shouldCheckCameraAndStorage", false);
		
        // Only the first two results are read. A denial of either one takes the alert branch.
        if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
        	
        	// Check again just in case
        	
    		int hasCameraPermission = ContextCompat.checkSelfPermission(dialog.getActivity(), Manifest.permission.CAMERA);
    		int hasStoragePermission = ContextCompat.checkSelfPermission(dialog.getActivity(), cmApp.IMAGE_PERMISSION);
        	
        	// If this second check fails, nothing happens: no camera and no alert.
        	if ((hasCameraPermission == PackageManager.PERMISSION_GRANTED) && (hasStoragePermission == PackageManager.PERMISSION_GRANTED)) {
        		
        		PhotoInputDialog.launchCamera(dialog);
        	}
        	
        } else {
        	
        	// User denied camera access
        	
        	final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(dialog.getActivity());
            alertBuilder.setTitle(dialog.getString(R.string.permission_denied)).setMessage(dialog.getString(R.string.permission_camera__failure));
            
            // Action 1 opens app settings and action 0 only dismisses, as
            // PermissionDialogClickListener maps them.
            alertBuilder.setPositiveButton(dialog.getString(R.string.permissions_settings), new PermissionDialogClickListener(this, 1));
            
            alertBuilder.setNegativeButton(dialog.getString(R.string.generic_cancel), new PermissionDialogClickListener(this, 0));
            
            alertBuilder.show();
        }
	}
}
