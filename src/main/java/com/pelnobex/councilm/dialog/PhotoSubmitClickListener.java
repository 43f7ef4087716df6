package com.pelnobex.councilm.dialog;

import android.view.View;

/**
 * Listener for the photo submit button
 */

final class PhotoSubmitClickListener implements View.OnClickListener {
	
	final PhotoInputDialog dialog;
	
	PhotoSubmitClickListener(PhotoInputDialog dialog) {
		
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		
		// Fire the photo submit listener with the current selection and close the dialog
		
		if(dialog.photosListener != null) {
			// With no listener the button does nothing and the dialog stays open.
			dialog.photosListener.onPhotosSelected(dialog.photos);
			dialog.dismiss();
		}
	}
}
