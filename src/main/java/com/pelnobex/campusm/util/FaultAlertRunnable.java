/*
 * Shows an alert holding the details map's faultstring value and an Ok button that only closes it.
 * It must run on the activity's UI thread.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

final class FaultAlertRunnable implements Runnable
{
final Activity activity;
final HashMap  details;
FaultAlertRunnable(Activity activity, HashMap details)
{
	super();
	this.activity = activity;
	this.details = details;
}
@Override
public final void run()
{
	new AlertDialog.Builder(this.activity).setMessage((String)this.details.get("faultstring")).setPositiveButton("Ok", null).show();
}
}
