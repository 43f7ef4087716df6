/*
 * Performs one of four SSO-screen steps, chosen by mode. Mode 0 calls the authEndpoint from
 * authAccess, 1 hides the web view, 2 dismisses the progress dialog, and any other dismisses it
 * and opens the home screen.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

import helpers.BundleHelper;

final class SetupReturnRunnable implements Runnable {
	public final int mode;
	final SetupCredentialsSSOViewController controller;

	public SetupReturnRunnable(SetupCredentialsSSOViewController controller, int mode) {
		this.mode = mode;
		this.controller = controller;
	}

	public final void run() {
		switch (mode) {
		case 0:
			SetupCredentialsSSOViewController.callURL(controller, (String) controller.authAccess.get("authEndpoint"));
			break;
		case 1:
			controller.webView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			// The null check makes a repeat dismiss do nothing. A failing dismiss is logged and
			// leaves the field set.
			if (controller.progressDialog != null) {
				try {
					controller.progressDialog.dismiss();
					controller.progressDialog = null;
				} catch (Exception e) {
					BundleHelper.logException(e, new StringBuilder(""),
							"SetupCredentialsSSOViewController : setupReturnRun ", e);
				}
			}
			break;
		default:
			cmApp application = (cmApp) controller.getApplication();
			if (controller.progressDialog != null) {
				try {
					controller.progressDialog.dismiss();
					controller.progressDialog = null;
				} catch (Exception e) {
					BundleHelper.logException(e, new StringBuilder(""),
							"SetupCredentialsSSOViewController : setupReturnRunHomepage ", e);
				}
			}

			// The controller is saved under UNIAUTHSETUP in the application's tbd map before
			// FragmentHolder starts, and history is cleared afterwards.
			application.tbd.put("UNIAUTHSETUP", controller);
			controller.startActivity(new Intent(controller, FragmentHolder.class));
			application.clearHistoryList();
			break;
		}
	}
}
