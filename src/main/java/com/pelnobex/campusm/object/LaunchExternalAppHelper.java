/*
 * Tells the user an app cannot be launched and, when a store URL is given, offers to open it.
 * Every text goes through DataHelper.getDatabaseString, and %@ in each is replaced by the app
 * name.
 */
package com.pelnobex.campusm.object;

import android.app.AlertDialog;
import android.content.Context;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class LaunchExternalAppHelper {

	public static final String TAG_EXTRA_ANDROID_PACKAGE_NAME = "android_package_name";
	public static final String TAG_EXTRA_ANDROID_STORE_URL = "android_store_url";
	public static final String TAG_EXTRA_APP_NAME = "app_name";
	public static final String TAG_EXTRA_APP_URL = "android_app_url";
	public static final String TAG_EXTRA_PROMPT = "prompt";

	public static void showRedirectDialog(Context context, String appName, String storeUrl) {
		AlertDialog dialog = null;
		String title = DataHelper.getDatabaseString("Can't Launch %@").replace("%@",appName);
		String message = DataHelper.getDatabaseString("%@ is not installed, do you want to download it from Google Play?").replace("%@",appName);
		String ifFalseMessage = DataHelper.getDatabaseString("%@ is not installed.").replace("%@",appName);
		String notText = DataHelper.getDatabaseString(context.getString(R.string.lp_NO));
		String yesText = DataHelper.getDatabaseString(context.getString(R.string.lp_YES));
		String okText = DataHelper.getDatabaseString(context.getString(R.string.lp_OK));
		//check if the store url is available
		if(storeUrl != null && storeUrl.length() != 0){
			dialog = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(notText, null)
					.setPositiveButton(yesText, new FileActionClickListener(context, storeUrl))
					.create();
		} else {
			dialog = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(ifFalseMessage)
					.setNegativeButton(okText, null)
					.create();
		}
		dialog.show();
	}
}
