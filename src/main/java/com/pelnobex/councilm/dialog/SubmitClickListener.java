package com.pelnobex.councilm.dialog;

import android.view.View;

/**
 * OnClickListener for the button within the text input dialog.
 */
final class SubmitClickListener implements View.OnClickListener
{
	/**
	 * The object to which this object is a sub-object.
	 */
	final TextInputDialog dialog;

	/**
	 * Initializes a new instance of the Listener.
	 *
	 * @param dialog The object to which this object is a sub-object.
	 */
	SubmitClickListener(final TextInputDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view)
	{
		final TextInputDialog dialog = this.dialog;

		if (dialog.submitListener != null) {
			// Skipped when no listener is set, but the dialog is still dismissed.
			dialog.submitListener.onTextSubmitted(dialog.inputField.getText().toString());
		}

		dialog.dismiss();
	}
}
