/*
 * Swaps the report dialog's progress bar for its thanks layout. Because it touches views, it must
 * run on the UI thread.
 */
package com.pelnobex.councilm.dialog;

import android.view.View;

/**
 * Hides the progress bar / shows the thanks layout
 */

final class HideProgressRunnable implements Runnable {

	final ReportItDialogClickListener parent;
	
	HideProgressRunnable(ReportItDialogClickListener parent) {
		
		this.parent = parent;
	}

	@Override
	public final void run() {
		
		parent.dialog.progressBar.setVisibility(View.GONE);
		parent.dialog.thanksLayout.setVisibility(View.VISIBLE);
	}
}
