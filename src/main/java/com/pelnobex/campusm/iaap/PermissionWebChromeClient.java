/*
 * WebChromeClient for the products page that answers two browser callbacks. Every Web SQL database
 * quota request is met with a fixed 5 MB. For a permission request that includes audio capture, it
 * asks PermissionsHelper whether RECORD_AUDIO is held and gives it an
 * AudioPermissionResultListener for the runtime result. If the permission is held, the whole
 * request is granted at once. Otherwise, when the "_shouldCheckAudio" flag reads false, a denied
 * dialog offering the app settings is shown.
 */
package com.pelnobex.campusm.iaap;

import android.Manifest;
import android.app.AlertDialog;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;

final class PermissionWebChromeClient extends WebChromeClient {
    final ProductsFragment fragment;

    PermissionWebChromeClient(final ProductsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long quota, final long estimatedDatabaseSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        // 5 * 1024 * 1024 = 5,242,880 bytes, given whatever size the page estimated or requested.
        final long MAX_QUOTA = 5 * 1024 * 1024;
        quotaUpdater.updateQuota(MAX_QUOTA);
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        String[] permissions = request.getResources();
        // Only audio capture is acted on, and other resource strings match no case.
        for (String permission : permissions) {
            switch(permission) {
                case "android.webkit.resource.AUDIO_CAPTURE":{
                    AudioPermissionResultListener checker = new AudioPermissionResultListener(this, request);
                    boolean audioGranted = PermissionsHelper.checkPermissions(fragment.getActivity(), Manifest.permission.RECORD_AUDIO, "_shouldCheckAudio", fragment.getString(R.string.permissions_audio_rationale), checker);
                    if(audioGranted)
                    {
                        // Grants every requested resource, not only audio.
                        request.grant(request.getResources());
                    }
                    else if(SharedPreferencesHelper.getBoolean(fragment.getActivity(), "_shouldCheckAudio") == false)
                    {
                        // Reached when the flag is false, which AudioPermissionResultListener sets
                        // after any runtime result. This dialog mirrors the one that listener
                        // shows on denial.
                        String permissionDeniedTitle = fragment.getString(R.string.permission_denied);
                        String permissionDeniedMessage = fragment.getString(R.string.permissions_audio_failure);
                        String permissionDeniedPositiveButton = fragment.getString(R.string.permissions_settings);
                        String permissionDeniedNegativeButton = fragment.getString(R.string.generic_cancel);
                        new AlertDialog.Builder(fragment.getActivity())
                            .setTitle(permissionDeniedTitle)
                            .setMessage(permissionDeniedMessage)
                            .setPositiveButton(permissionDeniedPositiveButton, new AudioPermissionDialogClickListener(this, 1))
                            .setNegativeButton(permissionDeniedNegativeButton, new AudioPermissionDialogClickListener(this, 0))
                            .show();
                    }
                    // Leaves only the switch, and the loop continues with any remaining resources.
                    break;
                }
            }
        }
    }
}
