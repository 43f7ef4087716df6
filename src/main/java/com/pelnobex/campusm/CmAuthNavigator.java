/*
 * Opens the CMAUTH sign-in screen: run() puts the sign-in URL for the group, the service's
 * ldapServiceAccess value and a WebAuthorizedListener into a Bundle, then asks the FragmentHolder
 * to navigate to screen 55 with it.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;

import java.util.HashMap;

final class CmAuthNavigator implements Runnable {
	final HashMap groupMap;
	final HashMap serviceMap;
	final Activity activity;
	final Boolean flag;
	final FragmentHolder holder;
	final cmApp app;

	CmAuthNavigator(cmApp app, HashMap groupMap, HashMap serviceMap,
			Activity activity, Boolean flag,
			FragmentHolder holder)
	{
		this.app = app;
		this.groupMap = groupMap;
		this.serviceMap = serviceMap;
		this.activity = activity;
		this.flag = flag;
		this.holder = holder;
	}

	@Override
	public final void run()
	{
		Bundle bundle = new Bundle();
		// URL is the web host, SSO path, groupId, then a redirect to the callback; a missing
		// groupId is written as "null".
		bundle.putString("inURL", cmApp.getWebHost(this.app) + SetupCredentialsCMAUTHViewController.kcmAuthSSOPath + groupMap.get("groupId") + "?redirect=" + SetupCredentialsCMAUTHViewController.kcmAuthCallback);
		bundle.putString("serviceAccessId", (String) serviceMap.get("ldapServiceAccess"));
		// flag is unboxed here, so a null flag throws NullPointerException.
		WebAuthorizedListener listener = new WebAuthorizedListener(this.app, this.activity, this.flag.booleanValue());
		// putSerializable takes a Serializable, so the listener is carried inside the bundle
		// itself.
		bundle.putSerializable("listener", listener);
		this.holder.navigate(55, bundle);
	}

}
