/*
 * On a dialog button press, reads the username and password fields from the given view, stores
 * them for the named service through the app, then calls the optional completion listener.
 */
package com.pelnobex.campusm;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelnobex.campusm.fragment.CalendarSelect;
import com.pelnobex.campusm.keele.R;

final class CredentialsCompleteListener
implements DialogInterface.OnClickListener
{
	final cmApp app;

	final View view;
	final String serviceName;
	final cmApp.OnAlertDialogCompleteListener listener;

	CredentialsCompleteListener(cmApp app, View view, String serviceName, cmApp.OnAlertDialogCompleteListener listener)
	{
		this.app = app;
		this.view = view;
		this.serviceName = serviceName;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Cleared first, before the fields are read, for any button.
		CalendarSelect.hasrun = false;

		View view = this.view;
		// The view must hold both fields; findViewById returns null otherwise and getText then
		// throws.
		EditText enteredUsername = (EditText) view.findViewById(R.id.username);
		EditText enteredPassword = (EditText) view.findViewById(R.id.password);

		String username = enteredUsername.getText().toString();
		String password = enteredPassword.getText().toString();

		app.setCredentialsForService(serviceName, username, password);

		cmApp.OnAlertDialogCompleteListener listener = this.listener;
		// A null listener is allowed; only the credentials are stored then.
		if (listener != null)
		{
			listener.onComplete();
		}
	}
}
