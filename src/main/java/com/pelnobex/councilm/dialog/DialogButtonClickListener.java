/*
 * One click handler is shared by several dialogs, and the action code picks what it does: 1
 * restarts the school search, 0 closes the automatic postcode dialog, and any other code closes a
 * text input dialog.
 */
package com.pelnobex.councilm.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;

final class DialogButtonClickListener implements View.OnClickListener {
	public final int action;
	final DialogFragment fragment;
	public DialogButtonClickListener(DialogFragment dialogFragment, int action) {
		this.action = action;
		fragment = dialogFragment;
	}
	@Override
	public final void onClick(View v) {
		switch (action) {
		case 1:
			SchoolDialog sd = (SchoolDialog) fragment;
			// The previous task is cancelled first so its stale results stay out, because a
			// cancelled AsyncTask does not run onPostExecute.
			if (sd.searchTask != null)  {
				sd.searchTask.cancel(true);	
			}
		    sd.searchTask = new SchoolFilterTask(sd);
			sd.searchTask.execute(sd.searchEditText.getText().toString());
			break;
		case 0: 
			AutomaticPostCodeDialog apd = (AutomaticPostCodeDialog) fragment;
			apd.dismiss();
			break;
		default:
			TextInputDialog tid = (TextInputDialog) fragment;
			tid.dismiss();
		}
	}
}
