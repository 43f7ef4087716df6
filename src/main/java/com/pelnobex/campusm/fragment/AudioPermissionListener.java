/*
 * Handles the result of a runtime RECORD_AUDIO request made for a WebView PermissionRequest. When
 * the permission is granted, it passes audio capture through to the page. When it is denied, it
 * shows a dialog whose settings and cancel buttons go to PermissionSettingsClickListener with
 * codes 1 and 0.
 */
package com.pelnobex.campusm.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class AudioPermissionListener extends OnPermissionRequestListener
{
  final WebAppChromeClient chromeClient;
  final PermissionRequest request;
  
  AudioPermissionListener(WebAppChromeClient wapp,PermissionRequest pr)
  {
    chromeClient=wapp;
    request=pr;
  }
  @Override
  public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
    // The _shouldCheckAudio flag is cleared before the outcome is read, so it ends up false on
    // both grant and denial. WebAppChromeClient shows its own denial dialog only while this flag
    // reads false.
    SharedPreferencesHelper.saveBoolean(chromeClient.app.getActivity(), "_shouldCheckAudio", false);
    // Only the first entry is read; an empty grantResults array would throw
    // ArrayIndexOutOfBoundsException here.
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
       // The activity's own permission state is checked again, and the page's request is granted
       // only when both checks agree.
       if ( ContextCompat.checkSelfPermission( chromeClient.app.getActivity(), Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED ) {
         request.grant(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE });
       }
     }
     else {
       AlertDialog.Builder builder = new AlertDialog.Builder(chromeClient.app.getActivity())
           .setTitle(chromeClient.app.getString(R.string.permission_denied))
           .setMessage(chromeClient.app.getString(R.string.permissions_audio_failure))
           .setPositiveButton(chromeClient.app.getString(R.string.permissions_settings), new PermissionSettingsClickListener(this,1))
           .setNegativeButton(chromeClient.app.getString(R.string.generic_cancel), new PermissionSettingsClickListener(this,0));
       builder.show();
     }
  }
}
