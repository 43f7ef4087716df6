/*
 * Spinner selection handler that refills the problem spinner from the selected type option.
 */
package com.pelnobex.campusm.dialog;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	public final int which;
	final Object target;

	public ItemSelectedListener(Object owner, int i)
	{
		this.which = i;
		this.target = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		int index = pos;
		Object o = this.target;
		// Both branches pass the selected option's value to updateProblemSpinner and differ only
		// in how they reach the dialog. An option built with a detail string passes -1.
		switch (this.which)
		{
			case 0:
				// Mode 0 is installed by FeedbackLayoutListener, which passes itself as the
				// target.
				FeedbackLayoutListener owner = (FeedbackLayoutListener) o;
				FeedbackDialog.updateProblemSpinner(owner.dialog, ((FeedbackOption) owner.dialog.adapter.getItem(index)).getValue());
				break;
	
			default:
				// Any other mode expects the FeedbackDialog itself as the target.
				FeedbackDialog dialog = (FeedbackDialog) o;
				FeedbackDialog.updateProblemSpinner(dialog, ((FeedbackOption) dialog.adapter.getItem(index)).getValue());
				break;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{}
}
