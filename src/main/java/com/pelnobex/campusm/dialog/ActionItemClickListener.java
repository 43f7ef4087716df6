/*
 * Handles a tap on one row of the NFC/QR choice list. It runs the action at that position through
 * the host activity, then closes the dialog.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;

final class ActionItemClickListener implements AdapterView.OnItemClickListener
{
	final NFCQRMultipleChoiceDialog dialog;
	
	ActionItemClickListener(final NFCQRMultipleChoiceDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Nothing happens unless the dialog's actionListener is set. The action itself always goes
		// to the activity, which must be a FragmentHolder.
		if (this.dialog.actionListener != null)
		{
			((FragmentHolder) this.dialog.getActivity()).performAction((ActionBroker.ActionInstance) this.dialog.actions.get(position));
			this.dialog.dismiss();
		}
	}
}
