/*
 * Dialog click listener that reads the username and password fields from the given view and stores
 * them for the named service, whichever button was pressed.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelnobex.campusm.keele.R;

final class CredentialsDialogListener
implements DialogInterface.OnClickListener
{
	final cmApp app;

	final View view;
	final String serviceName;

	CredentialsDialogListener(cmApp app, View view, String serviceName)
	{
		this.app = app;
		this.view = view;
		this.serviceName = serviceName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		View view = this.view;
		EditText enteredUsername = (EditText) view.findViewById(R.id.username);
		EditText enteredPassword = (EditText) view.findViewById(R.id.password);

		String username = enteredUsername.getText().toString();
		String password = enteredPassword.getText().toString();

		// Text is stored as typed, with no trimming or empty check, so blank fields store empty
		// strings.
		app.setCredentialsForService(serviceName, username, password);
	}
}
