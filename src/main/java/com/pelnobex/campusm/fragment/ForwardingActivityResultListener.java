/*
 * Passes every activity result unchanged to the WebApp of a WebAppOwner. The owner's webApp is
 * read at call time, so it must be set by then.
 */
package com.pelnobex.campusm.fragment;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;

final class ForwardingActivityResultListener extends FragmentHolder.OnActivityResultListener
{
	final WebAppOwner owner;
	
	ForwardingActivityResultListener(WebAppOwner owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onActiviyResult(int requestCode, int resultCode, Intent data)
	{
		owner.webApp.onActivityResult(requestCode, resultCode, data);
	}
}
