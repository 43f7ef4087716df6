/*
 * Connects the WebApp fragment's WebView to Android: geolocation prompts and audio-capture
 * requests are answered from the app's runtime permissions, and JavaScript alerts become native
 * dialogs. Each permission path grants at once when PermissionsHelper.checkPermissions returns
 * true. Otherwise the listener passed to it, LocationPermissionListener or
 * AudioPermissionListener, receives the later result. When the helper returns false and the
 * matching _shouldCheck preference reads false, a denial dialog is shown with
 * PermissionDialogClickListener codes 1 and 0 for location, or 3 and 2 for audio.
 */
package com.pelnobex.campusm.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.util.DataHelper;

final class WebAppChromeClient extends WebChromeClient
{
	final WebApp app;
	
	WebAppChromeClient(WebApp webApp)
	{
		app = webApp;
		
		// return values are not used
		DataHelper.getDatabaseString(app.getString(R.string.lp_takePhoto));
		DataHelper.getDatabaseString(app.getString(R.string.lp_selectPhotoFromGallery));
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
	{
		Fragment f = app;
		// The third invoke argument is false, so WebView does not retain the answer and asks again
		// next time.
		if (ContextCompat.checkSelfPermission(f.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			callback.invoke(origin, true, false);
		}
		else
		{
			LocationPermissionListener listener = new LocationPermissionListener(this,callback,origin);

			if (PermissionsHelper.checkPermissions(f.getActivity(),Manifest.permission.ACCESS_FINE_LOCATION,
																	"_shouldCheckLocation",
																	f.getString(R.string.location_webview_permission_rationale),
																	listener))
			{
				callback.invoke(origin, true, false);
			}
			else
			{
				// The denial dialog appears only when _shouldCheckLocation reads false.
				boolean shouldCheckLocation = SharedPreferencesHelper.getBoolean(f.getActivity(),"_shouldCheckLocation");

				if (!shouldCheckLocation)
				{
					new AlertDialog.Builder(f.getActivity())
							.setTitle(f.getString(R.string.permission_denied))
							.setMessage(f.getString(R.string.permissions_location_failure))
							.setPositiveButton(f.getString(R.string.permissions_settings), new PermissionDialogClickListener(this,1))
							.setNegativeButton(f.getString(R.string.generic_cancel), new PermissionDialogClickListener(this,0))
							.show();
				}
			}
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		// The exact message "NOBACK" is a signal, not text: it triggers the fragment's back
		// handling instead of a dialog.
		if(message.equals("NOBACK"))
		{
			app.performBackPress();
		}else
		{
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setCancelable(true)
			.show();
		}
		// The result is confirmed right away in both cases. Returning true tells WebView the alert
		// is handled, so its own dialog is skipped and the page does not wait for the user.
		result.confirm();

		return true;
	}
	
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onPermissionRequest(PermissionRequest request) {
		//for now, only audio capture is handled
		for (String permission : request.getResources())
		{
			// Resources other than audio capture are neither granted nor denied here.
			switch (permission)
			{
				case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
					// A new listener per request lets the later permission result grant this exact
					// request.
					OnPermissionRequestListener listener = new AudioPermissionListener(this,request);
					Fragment f = app;
					if (PermissionsHelper.checkPermissions(f.getActivity(),Manifest.permission.RECORD_AUDIO,
																							"_shouldCheckAudio",
																							f.getString(R.string.permissions_audio_rationale),
																							listener))
				  {
            // Only audio capture is granted, even when the request also names other resources.
            request.grant(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE });
				  }
				  else {
            // AudioPermissionListener clears _shouldCheckAudio after any result. So once the user
            // has answered a prompt, a later false from the helper leads to this denial dialog.
            boolean shouldCheckAudio = SharedPreferencesHelper.getBoolean(f.getActivity(),"_shouldCheckAudio");

            if (!shouldCheckAudio)
                  {
                    new AlertDialog.Builder(f.getActivity())
                      .setTitle(f.getString(R.string.permission_denied))
                      .setMessage(f.getString(R.string.permissions_audio_failure))
                      .setPositiveButton(f.getString(R.string.permissions_settings), new PermissionDialogClickListener(this,3))
                      .setNegativeButton(f.getString(R.string.generic_cancel), new PermissionDialogClickListener(this,2))
                      .show();
                  }
				  }
					
					break;
			}
		}
	}
}
