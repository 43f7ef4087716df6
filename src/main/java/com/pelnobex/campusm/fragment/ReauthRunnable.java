/*
 * Posted to the UI thread by CalendarAuthListener on an authorisation error; replaces the
 * CalendarSelect's OAuthHelper with a new one that reports login and refresh to the
 * CalendarSelect, then reauthenticates with the stored password.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.util.OAuthHelper;

final class ReauthRunnable implements Runnable {
	
	final CalendarAuthListener listener;

	ReauthRunnable(final CalendarAuthListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		this.listener.select.oAuthHelper = new OAuthHelper();
		this.listener.select.oAuthHelper.loginListener = this.listener.select;
		this.listener.select.oAuthHelper.refreshListener = this.listener.select;
		this.listener.select.oAuthHelper.doReauthentication(this.listener.password, true, this.listener.select.getActivity());
	}
}
