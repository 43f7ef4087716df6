/*
 * Click handler for the importer's back and copy buttons.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;

final class FileImporterClickListener implements View.OnClickListener
{
	public final int which;
	final FileImporterDialog dialog;

	public FileImporterClickListener(FileImporterDialog dialog, int type)
	{
		this.which = type;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View button)
	{
		switch (this.which)
		{
			case 0:
				this.dialog.onBackPressed();
				break;

			default:
				// The copy is started before the dialog is dismissed. Any other value than 0
				// triggers this path.
				this.dialog.startCopy();
				this.dialog.dismiss();
				break;
		}
	}
}
