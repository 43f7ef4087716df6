/*
 * Receives the result of the RECORD_AUDIO runtime request that PermissionWebChromeClient starts
 * for a page's audio-capture request. A grant is passed on to the pending WebView
 * PermissionRequest. A denial shows a dialog offering the app settings, and
 * PermissionDialogClickListener handles its buttons.
 */
package com.pelnobex.campusm.iaap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class AudioPermissionResultListener extends OnPermissionRequestListener {
    final PermissionWebChromeClient owner;
    final PermissionRequest request;
    AudioPermissionResultListener(final PermissionWebChromeClient webChromeClient, final PermissionRequest request) {
        super();
        this.owner = webChromeClient;
        this.request = request;
    }

    @Override
    public final void onRequestPermissionsResult(final String[] permissions, final int[] results) {
        String permissionDeniedTitle;
        String permissionDeniedMessage;
        String permissionDeniedPositiveButton;
        String permissionDeniedNegativeButton;
        // Cleared on every result. Once this flag reads false, PermissionWebChromeClient shows its
        // own denied dialog for later requests.
        SharedPreferencesHelper.saveBoolean(owner.fragment.getActivity(), "_shouldCheckAudio", false);
        // Only results[0] is read, and an empty results array counts as a denial.
        if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
        {
            // The grant is checked against the activity again. If that check fails, the page
            // request is neither granted nor followed by a dialog.
            if(
                ContextCompat.checkSelfPermission(owner.fragment.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            )
            {
                // Grants every resource the page asked for, not only audio capture.
                request.grant(request.getResources());
            }
            return;
        }
        permissionDeniedTitle           = owner.fragment.getString(R.string.permission_denied);
        permissionDeniedMessage         = owner.fragment.getString(R.string.permissions_audio_failure);
        permissionDeniedPositiveButton  = owner.fragment.getString(R.string.permissions_settings);
        permissionDeniedNegativeButton  = owner.fragment.getString(R.string.generic_cancel);
        new AlertDialog.Builder(owner.fragment.getActivity())
            .setTitle(permissionDeniedTitle)
            .setMessage(permissionDeniedMessage)
            .setPositiveButton(permissionDeniedPositiveButton, new PermissionDialogClickListener(this, 1))
            .setNegativeButton(permissionDeniedNegativeButton, new PermissionDialogClickListener(this, 0))
            .show();
    }
}
