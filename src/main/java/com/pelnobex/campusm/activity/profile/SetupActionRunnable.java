/*
 * Runs a deferred step chosen by mode, casting target and value as that mode needs. Mode 0 calls
 * callURL for a CmAuthWebViewClient's activity, 1 loads a URL into the SSO controller's web view,
 * and any other runs doTestLogin and then makes the view clickable.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;

final class SetupActionRunnable implements Runnable {
	public final int mode;
	final Object target;
	final Object value;

	public SetupActionRunnable(int mode, Object target, Object value) {
		this.mode = mode;
		this.target = target;
		this.value = value;
	}

	public final void run() {
		switch (mode) {
		case 0:
			SetupCredentialsSSOViewController.callURL((SetupCredentialsSSOViewController) ((CmAuthWebViewClient) target).activity, (String) value);
			break;
		case 1:
			((SetupCredentialsSSOViewController) target).webView.loadUrl((String) value);
			break;
		default:
			// The view is made clickable again only after doTestLogin returns without throwing.
			SetupUniversityCredentials.doTestLogin((SetupUniversityCredentials) target);
			((View) value).setClickable(true);
			break;
		}
	}
}
