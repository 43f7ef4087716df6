/*
 * Handles a button on a confirmation alert, choosing the outcome by the action code given at
 * construction.
 */
package com.pelnobex.councilm.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.cmApp;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final DialogFragment fragment;
	public final int action;
	
	public ConfirmClickListener(DialogFragment fragment, int action) {
		
		this.action = action;
		
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		switch(action) {
		
		// Action 0 needs the fragment to be a LogoutDialog and leaves the alert open. Any other
		// code only dismisses.
		case 0:
			LogoutDialog logoutDialog = (LogoutDialog) fragment;
			cmApp app = (cmApp) logoutDialog.getActivity().getApplication();
			app.createPasswordPromptForStartupNotAuthorising(logoutDialog.getActivity());
			break;
		
		default:
			dialog.dismiss();
			break;
		}
	}
}
