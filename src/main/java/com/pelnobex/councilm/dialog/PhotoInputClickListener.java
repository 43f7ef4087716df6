package com.pelnobex.councilm.dialog;

import android.view.View;

/**
 * Action 0 opens the photo source chooser; any other action dismisses the dialog.
 */
final class PhotoInputClickListener implements View.OnClickListener {
	
	final PhotoInputDialog dialog;
	public final int action;
	
	public PhotoInputClickListener(PhotoInputDialog dialog, int action) {
		
		this.action = action;
		
		this.dialog = dialog;
	}

	/**
	 * Called when the buttons are pressed, starts photo selection or closes the dialog
	 */
	
	@Override
	public final void onClick(View view) {
		
		switch(action) {
		
		case 0:
			
			PhotoInputDialog.showSourceChooser(dialog);
			
			break;
		
		default:
			
			dialog.dismiss();
			
			break;
		}
	}
}
