/*
 * Handles only message code 1, by calling webApp.gpsUpdated. Any other code returns false, so the
 * Handler's own handleMessage still runs.
 */
package com.pelnobex.campusm.fragment;

import android.os.Handler;
import android.os.Message;

final class GpsUpdateHandlerCallback implements Handler.Callback
{
	final WebApp webApp;
	
	GpsUpdateHandlerCallback(WebApp webApp)
	{
		super();
		this.webApp = webApp;
	}
	
	@Override
	public final boolean handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			webApp.gpsUpdated();
			return true;
		}
		else
			return false;
	}
}
