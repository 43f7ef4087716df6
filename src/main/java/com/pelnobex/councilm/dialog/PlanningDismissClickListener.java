package com.pelnobex.councilm.dialog;

import android.view.View;

final class PlanningDismissClickListener implements View.OnClickListener {
	final PlanningApplicationDialog dialog;
	PlanningDismissClickListener(PlanningApplicationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The branch has no effect other than a null check on mapFragment; the dialog is always
		// dismissed.
		if (dialog.mapFragment.poiListener != null) {
			dialog.mapFragment.getClass();
		}
		dialog.dismiss();
	}
}
