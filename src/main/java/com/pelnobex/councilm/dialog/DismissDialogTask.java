package com.pelnobex.councilm.dialog;

import java.util.TimerTask;

/**
 * Timer task that dismisses the dialog
 */

final class DismissDialogTask extends TimerTask {

	/**
	 * Set once at construction; run() dismisses this dialog whenever the timer fires.
	 */
	final AutomaticPostCodeDialog dialog;
	
	DismissDialogTask(AutomaticPostCodeDialog dialog) {
		
		this.dialog = dialog;
	}
	
	/**
	 * Dismisses the dialog
	 */
	 
	@Override
	public void run() {
		
		// Runs on the Timer's background thread, not the UI thread.
		dialog.dismiss();
	}
}
