/*
 * Stores the submitted text as the data of the report item at the given index and redraws the
 * report list.
 */
package com.pelnobex.councilm.dialog;

import com.pelnobex.councilm.object.ReportItem;

/**
 * Listener for text input
 */

final class TextSubmitListener extends TextInputDialog.OnTextSubmittedListener {
	
	final ReportItemClickListener listener;
	final int index;
	
	TextSubmitListener(ReportItemClickListener listener, int index) {
		
		this.listener = listener;
		this.index = index;
	}

	@Override
	public final void onTextSubmitted(CharSequence text) {
		
		ReportItem item = (ReportItem) listener.dialog.items.get(index);
		// The CharSequence is stored as it is given, without conversion to a String.
		item.setData(text);
		
		listener.dialog.items.set(index, item);
		listener.dialog.adapter.notifyDataSetChanged();
	}
}
