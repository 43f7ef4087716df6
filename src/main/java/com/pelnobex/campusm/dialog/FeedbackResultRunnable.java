/*
 * Runs one of three follow-ups chosen by which, each with a different target type.
 */
package com.pelnobex.campusm.dialog;

import android.widget.Toast;

import com.pelnobex.campusm.activity.FragmentHolder;

final class FeedbackResultRunnable implements Runnable
{
	public final int which;
	final Object target;
	
	public FeedbackResultRunnable(Object owner, int i)
	{
		this.which = i;
		this.target = owner;
	}

	@Override
	public final void run()
	{
		Object o = this.target;
		switch (this.which)
		{
			// Case 0 expects a FeedbackSubmitRunnable as its target and reads the dialog from it.
			case 0:
				FeedbackDialog dialog = ((FeedbackSubmitRunnable) o).dialog;
				// A null activity means the fragment is detached, so neither the rating prompt nor
				// the dismiss is attempted.
				if (dialog.getActivity() != null)
				{
					new PlayStoreRatingDialog().show(((FragmentHolder) dialog.getActivity()).getSupportFragmentManager(), "_PLAYSTORENAG");
					dialog.getDialog().dismiss();
				}
				break;

			case 1:
				// Case 1 expects the target to be the FeedbackDialog itself.
				Toast.makeText(((FeedbackDialog) o).getActivity(), "Could not connect to server. Please try again later.", Toast.LENGTH_LONG).show();
				break;

			// Any other value treats the target as a FileImporterDialog and dismisses it.
			default:
				((FileImporterDialog) o).dismiss();
				break;
		}
	}
}
