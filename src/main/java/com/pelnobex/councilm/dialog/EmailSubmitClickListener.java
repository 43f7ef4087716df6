package com.pelnobex.councilm.dialog;

import android.view.View;

import helpers.BundleHelper;

/**
 * Listener for the email submit button
 */

final class EmailSubmitClickListener implements View.OnClickListener {

	final EmailInputDialog dialog;
	
	EmailSubmitClickListener(EmailInputDialog dialog) {
		
		this.dialog = dialog;
	}
	
	/**
	 * Sets the entered email address as the submitted text
	 */
	
	@Override
	public final void onClick(View view) {
		
		// With no listener the button only closes the dialog, whatever was typed.
		if(dialog.emailInputListener != null) {
			
			// An empty field leaves the dialog open and notifies nothing.
			if(!BundleHelper.textEquals(dialog.emailField, "")) {
				
				if(dialog.emailInputListener != null) {
					
					dialog.emailInputListener.onEmailInput(dialog.emailField.getText().toString());
				}
				
				dialog.dismiss();
			}
		
		} else {
			
			dialog.dismiss();
		}
	}
}
