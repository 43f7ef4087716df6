/*
 * Shows a one-button alert dialog whose text is read from a service reply map, or taken as a plain
 * string, depending on the kind passed to the constructor. All the work happens inside run(),
 * which builds and shows the dialog at once, so it must run on a thread that may show dialogs for
 * the activity, such as through runOnUiThread.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Displays an {@link AlertDialog} with a message taken from the payload. Even kinds 0-6 read
 * returnStatus.desc, kinds 1, 3, 5, 7 and 8 read faultstring, other kinds show the payload itself.
 */
final class AlertDialogRunnable implements Runnable {
	final Activity activity;
	final Serializable payload;
	/**
	 * Picks the lookup path; any value outside 0 to 8 reaches the default branch, which needs
	 * payload to be a String.
	 */
	public final int kind;

	public AlertDialogRunnable(Activity activity, Serializable payload, int textType) {
		kind = textType;
		this.activity = activity;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				// For a payload {returnStatus={desc=Saved}} the message is Saved; a missing
				// returnStatus throws a NullPointerException that nothing here catches.
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) ((HashMap) payload).get("returnStatus")).get("desc"))
				.setPositiveButton("Ok", null).show();
				return;
			case 1:
				// Only this kind catches failures, so a payload that is not a map, or a
				// faultstring that is not a String, is printed and no dialog shows; kinds 3, 5, 7
				// and 8 let the same exception escape.
				try {
					new AlertDialog.Builder(activity).setMessage((String) ((HashMap) payload).get("faultstring"))
					.setPositiveButton("Ok", null).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 2:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) ((HashMap) payload).get("returnStatus")).get("desc"))
				.setPositiveButton("Ok", null).show();
				return;
			case 3:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) payload).get("faultstring"))
				.setPositiveButton("Ok", null).show();
				return;
			case 4:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) ((HashMap) payload).get("returnStatus")).get("desc"))
				.setPositiveButton("Ok", null).show();
				return;
			case 5:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) payload).get("faultstring"))
				.setPositiveButton("Ok", null).show();
				return;
			case 6:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) ((HashMap) payload).get("returnStatus")).get("desc"))
				.setPositiveButton("Ok", null).show();
				return;
			case 7:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) payload).get("faultstring"))
				.setPositiveButton("Ok", null).show();
				return;
			case 8:
				new AlertDialog.Builder(activity).setMessage((String) ((HashMap) payload).get("faultstring"))
				.setPositiveButton("Ok", null).show();
				return;
			default: new AlertDialog.Builder(activity).setMessage((String) payload).setPositiveButton("Ok", null).show();
		}
	}

}
