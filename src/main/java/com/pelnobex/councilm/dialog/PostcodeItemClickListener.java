/*
 * Handles a tap on an address row: it hides the keyboard, passes the row's address and the last
 * looked-up postcode to the selection listener, and closes the dialog.
 */
package com.pelnobex.councilm.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

final class PostcodeItemClickListener implements AdapterView.OnItemClickListener {
	final PostcodeDialog dialog;
	PostcodeItemClickListener(PostcodeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Without a selection listener the tap does nothing and the dialog stays open.
		if (dialog.postcodeSelectedListener != null) {
			InputMethodManager imm = (InputMethodManager)dialog.getActivity().getSystemService(
				              Context.INPUT_METHOD_SERVICE);
			if (imm.isAcceptingText())
				imm.hideSoftInputFromWindow(dialog.searchEditText.getWindowToken(), 0);
			// The position indexes dialog.results, the filtered rows the adapter shows.
			dialog.postcodeSelectedListener.onPostcodeSelected(dialog.results.get(position), dialog.lastPostcode);
			// Cleared so that onCancel no longer calls the dismissed listener.
			dialog.notifyOnCancel = false;
			dialog.dismiss();
		}
	}
}
