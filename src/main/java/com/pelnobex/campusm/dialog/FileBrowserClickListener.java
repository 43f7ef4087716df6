/*
 * Click handler for the file browser's back and close buttons.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;

final class FileBrowserClickListener implements View.OnClickListener
{
	public final int which;
	final FileBrowserDialog dialog;

	public FileBrowserClickListener(FileBrowserDialog dialog, int type)
	{
		this.which = type;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// Type 0 steps back through the dialog's back handling; any other value closes the
		// browser.
		switch (this.which)
		{
			case 0:
				this.dialog.onBackPressed();
				break;
				
			default:
				this.dialog.dismiss();
				break;
		}
	}
}
