/*
 * Shows a dialog with the stored message and an Ok button that only dismisses it. It must run on
 * the activity's UI thread.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

final class MessageDialogRunnable implements Runnable
{
final Activity activity;
final String   message;
MessageDialogRunnable(Activity activity, String message)
{
	super();
	this.activity = activity;
	this.message = message;
}
@Override
public final void run()
{
	new AlertDialog.Builder(this.activity).setMessage(this.message).setPositiveButton("Ok", null).show();
}
}
