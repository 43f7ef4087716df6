/*
 * Passes every activity result unchanged to the WebApp fixed at construction. Unlike the
 * owner-based forwarder, its target cannot change later.
 */
package com.pelnobex.campusm.fragment;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;

final class WebAppActivityResultListener extends FragmentHolder.OnActivityResultListener
{
	final WebApp webApp;
	
	WebAppActivityResultListener(WebApp webApp)
	{
		super();
		this.webApp = webApp;
	}
	
	@Override
	public final void onActiviyResult(int requestCode, int resultCode, Intent data)
	{
		webApp.onActivityResult(requestCode, resultCode, data);
	}
}
