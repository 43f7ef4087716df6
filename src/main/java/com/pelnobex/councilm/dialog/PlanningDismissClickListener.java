/*
 * Closes the planning application dialog, first reporting the map fragment's current radius to the
 * radius listener if one is set.
 */
package com.pelnobex.councilm.dialog;

import android.view.View;

final class PlanningDismissClickListener implements View.OnClickListener {
	final PlanningApplicationDialog dialog;
	PlanningDismissClickListener(PlanningApplicationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.radiusListener != null) {
			dialog.radiusListener.onRadiusSelected(dialog.mapFragment.radius);
		}
		dialog.dismiss();
	}
}
