/*
 * Dialog click listener that stores the typed username and password for the named service, then
 * hands control back to the activity that opened the dialog.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.filemanager.FileViewController;
import com.pelnobex.campusm.keele.R;

final class CredentialsReturnListener
implements DialogInterface.OnClickListener
{
	final cmApp app;

	final View view;
	final String serviceName;
	final Activity activity;

	CredentialsReturnListener(cmApp app, View view, String serviceName, Activity activity)
	{
		this.app = app;
		this.view = view;
		this.serviceName = serviceName;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		View view = this.view;
		EditText enteredUsername = (EditText) view.findViewById(R.id.username);
		EditText enteredPassword = (EditText) view.findViewById(R.id.password);

		String username = enteredUsername.getText().toString();
		String password = enteredPassword.getText().toString();

		app.setCredentialsForService(serviceName, username, password);
		Activity ctx = activity;
		// The activity type picks the return path: a FileViewController gets doDialogReturn, a
		// FragmentHolder gets doDialogReturnForFileViewController, and any other activity gets
		// only the stored credentials.
		if (ctx instanceof FileViewController)
		{
			((FileViewController)ctx).doDialogReturn();
		} else if (ctx instanceof FragmentHolder)
		{
			((FragmentHolder)ctx).doDialogReturnForFileViewController();
		}
	}
}
