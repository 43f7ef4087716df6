/*
 * Broadcast receiver that calls the app's setupBeaconMonitor on every broadcast it gets; neither
 * the context nor the intent is read.
 */
package com.pelnobex.campusm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BeaconReceiver2 extends BroadcastReceiver {

	final cmApp app;

	BeaconReceiver2(cmApp app)
	{
		super();
		this.app = app;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		this.app.setupBeaconMonitor();
	}
}
