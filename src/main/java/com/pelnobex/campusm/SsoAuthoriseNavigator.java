/*
 * Opens the SSO authorise web screen: run() passes the map's authEndpoint as both requestURL and
 * inURL, attaches a WebAuthorizedListener to a new SSOAuthoriseWebFragment, and asks the
 * FragmentHolder to navigate to screen 32 with that fragment and the arguments.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.SSOAuthoriseWebFragment;

import java.util.HashMap;

final class SsoAuthoriseNavigator implements Runnable {
	final HashMap map;
	final Activity activity;
	final Boolean flag;
	final FragmentHolder holder;
	final cmApp app;

	SsoAuthoriseNavigator(cmApp app, HashMap map,
			Activity activity, Boolean flag,
			FragmentHolder holder)
	{
		this.app = app;
		this.map = map;
		this.activity = activity;
		this.flag = flag;
		this.holder = holder;
	}

	@Override
	public final void run()
	{

		Bundle args = new Bundle();
		args.putString("requestURL", (String) map.get("authEndpoint"));
		args.putString("inURL", (String) map.get("authEndpoint"));
		SSOAuthoriseWebFragment web = new SSOAuthoriseWebFragment();
		// flag is unboxed here, so a null flag throws NullPointerException.
		web.setWebServiceListener(new WebAuthorizedListener(this.app, this.activity, this.flag.booleanValue()));
		this.holder.navigate(32, web, args);
	}

}
