/*
 * Shows an import message in an alert with a fixed "OK" button that only closes it.
 */
package com.pelnobex.campusm.dialog;

import android.app.AlertDialog;

final class ImportAlertRunnable implements Runnable
{
	final FileImporterDialog dialog;
	final String             message;
	final String             title;

	ImportAlertRunnable(final FileImporterDialog dialog, final String message, final String title)
	{
		this.dialog  = dialog;
		this.message = message;
		this.title   = title;
	}

	@Override
	public final void run()
	{
		FileImporterDialog dialog = this.dialog;
		// The alert is stored in the dialog's alertDialog field, so the dialog keeps a reference
		// to the alert it shows.
		dialog.alertDialog = new AlertDialog.Builder(dialog.getActivity()).
		setMessage    (this.message).
		setTitle      (this.title).
		setPositiveButton("OK", null).
		show();
	}
}
