/*
 * Handles the sign-out menu item for three setup screens, chosen by mode: 0 for
 * SetupCredentialsCMAUTHViewController, 1 for SetupCredentialsSSOViewController, and any other for
 * SetupUniversityCredentials. Each branch casts the activity. While cmApp reports a background
 * download, it shows a logout-blocked notice with only OK. Otherwise it asks for confirmation and
 * wires yes to that screen's own logout listener.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import helpers.BundleHelper;

final class SignOutMenuListener implements MenuItem.OnMenuItemClickListener {
	public final int mode;
	final AppCompatActivity activity;

	public SignOutMenuListener(AppCompatActivity activity, int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
	}

	/**
	 * Every path that does not throw returns false, leaving the click unconsumed for normal menu
	 * handling.
	 */
	public final boolean onMenuItemClick(MenuItem pItem) {
		switch (mode) {
		case 0:
			// The cast sits outside the try, so a wrong activity type throws ClassCastException
			// without being logged.
			SetupCredentialsCMAUTHViewController cmAuthController = (SetupCredentialsCMAUTHViewController) activity;
			String kcmAuthSSOPath = SetupCredentialsCMAUTHViewController.kcmAuthSSOPath;
			try {
				{
					AlertDialog.Builder builder = null;
					// A running background download blocks logout. The notice's OK has a null
					// listener and only closes the dialog.
					if (cmApp.isDownloadingInBackground() == true) {
						builder = new AlertDialog.Builder(cmAuthController);
						builder.setTitle(DataHelper.getDatabaseString(cmAuthController.getString(R.string.lp_logout)));
						builder.setMessage(
								DataHelper.getDatabaseString(cmAuthController.getString(R.string.lp_cannotLogout_waitTillAppLoadsData)));
						builder.setPositiveButton(
								DataHelper.getDatabaseString(cmAuthController.getString(android.R.string.ok)), null);
						builder.show();
					} else {
						builder = new AlertDialog.Builder(cmAuthController);
						builder.setTitle(DataHelper.getDatabaseString(cmAuthController.getString(R.string.lp_are_you_sure)));
						builder.setMessage(DataHelper
								.getDatabaseString(cmAuthController.getString(R.string.lp_areYouSure_youWantto_logoutofApp)));
						// Yes hands off to LogoutClickListener, while No has a null listener and
						// just closes the dialog.
						builder.setPositiveButton(DataHelper.getDatabaseString(cmAuthController.getString(android.R.string.yes)),
								new LogoutClickListener(cmAuthController));
						builder.setNegativeButton(DataHelper.getDatabaseString(cmAuthController.getString(android.R.string.no)),
								null);
						builder.show();
					}

					boolean handled = false;
					return handled;
				}
			} catch (Exception exception) {
				StringBuilder localStringBuilder = new StringBuilder("");
				String s = "SetupCredentialsCMAUTHViewController : startSignOut : ";
				BundleHelper.logException(exception,localStringBuilder,s,exception);
				// Modes 0 and 1 log and then rethrow, so the failure reaches the caller of
				// onMenuItemClick.
				throw exception;
			}
		case 1:
			// Same flow as mode 0, and again the cast is outside the try.
			SetupCredentialsSSOViewController ssoController = (SetupCredentialsSSOViewController) activity;
			try {
				{
					AlertDialog.Builder builder = null;
					if (cmApp.isDownloadingInBackground() == true) {
						builder = new AlertDialog.Builder(ssoController);
						builder.setTitle(DataHelper.getDatabaseString(ssoController.getString(R.string.lp_logout)));
						builder.setMessage(
								DataHelper.getDatabaseString(ssoController.getString(R.string.lp_cannotLogout_waitTillAppLoadsData)));
						builder.setPositiveButton(
								DataHelper.getDatabaseString(ssoController.getString(android.R.string.ok)), null);
						builder.show();
					} else {
						builder = new AlertDialog.Builder(ssoController);
						builder.setTitle(DataHelper.getDatabaseString(ssoController.getString(R.string.lp_are_you_sure)));
						builder.setMessage(DataHelper
								.getDatabaseString(ssoController.getString(R.string.lp_areYouSure_youWantto_logoutofApp)));
						// Yes goes to LogoutWebViewClickListener, which shows the logout web view
						// and loads the empty page under webHost.
						builder.setPositiveButton(DataHelper.getDatabaseString(ssoController.getString(android.R.string.yes)),
								new LogoutWebViewClickListener(ssoController));
						builder.setNegativeButton(DataHelper.getDatabaseString(ssoController.getString(android.R.string.no)),
								null);
						builder.show();
					}

					boolean handled = false;
					return handled;
				}
			} catch (Exception exception) {
				StringBuilder localStringBuilder = new StringBuilder("");
				String s = "SetupCredentialsSSOViewController : startSignOut ";
				BundleHelper.logException(exception,localStringBuilder,s,exception);
				throw exception;
			}
		default:
			// The cast sits outside the try, so a wrong activity type is not caught.
			SetupUniversityCredentials credentials = (SetupUniversityCredentials) activity;
			try {
				{
					AlertDialog.Builder builder = null;
					if (cmApp.isDownloadingInBackground() == true) {
						builder = new AlertDialog.Builder(credentials);
						builder.setTitle(DataHelper.getDatabaseString(credentials.getString(R.string.lp_logout)));
						builder.setMessage(
								DataHelper.getDatabaseString(credentials.getString(R.string.lp_cannotLogout_waitTillAppLoadsData)));
						builder.setPositiveButton(
								DataHelper.getDatabaseString(credentials.getString(android.R.string.ok)), null);
						builder.show();
					} else {
						builder = new AlertDialog.Builder(credentials);
						builder.setTitle(DataHelper.getDatabaseString(credentials.getString(R.string.lp_are_you_sure)));
						builder.setMessage(DataHelper
								.getDatabaseString(credentials.getString(R.string.lp_areYouSure_youWantto_logoutofApp)));
						// Yes goes to LogoutWebViewClickListener2, and No only closes the dialog.
						builder.setPositiveButton(DataHelper.getDatabaseString(credentials.getString(android.R.string.yes)),
								new LogoutWebViewClickListener2(credentials));
						builder.setNegativeButton(DataHelper.getDatabaseString(credentials.getString(android.R.string.no)),
								null);
						builder.show();
					}

					boolean handled = false;
					return handled;
				}
			} catch (Exception exception) {
				StringBuilder localStringBuilder = new StringBuilder("");
				String s = "SetupUniversityCredentials : startSignOut ";
				BundleHelper.logException(exception,localStringBuilder,s,exception);
				// Unlike modes 0 and 1, a failure here is logged and reported as unhandled instead
				// of rethrown.
				return false;
			}
		}
	}
}
