/*
 * Opens the speed dial from the more button when the dial is hidden, and collapses it otherwise.
 * The button's accessibility id and description are switched to name the next action.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class MoreOptionsClickListener implements View.OnClickListener {

	final CombiCalendarFragment fragment;

	MoreOptionsClickListener(CombiCalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		CombiCalendarFragment fragment = this.fragment;
		cmApp cmApp = (com.pelnobex.campusm.cmApp) fragment.getContext().getApplicationContext();

		// Clicks are ignored while isRefreshing is set. The speed-dial animator listener holds
		// that flag during animations, so a toggle cannot start partway through one.
		if (fragment.isRefreshing) {
			return;
		}

		// Only GONE counts as hidden, so INVISIBLE takes the collapse branch.
		if (fragment.speedDialLayout.getVisibility() == View.GONE) {
			CombiCalendarFragment.showSpeedDial(fragment);
			fragment.contentDescriptionHelper.setContentDescriptionValue(fragment.moreButton,
					fragment.getString(R.string.id_btn_close_more_calendar_options),
					DataHelper.getDatabaseString(fragment.getString(R.string.cd_btn_close_more_calendar_options)));
		} else {
			CombiCalendarFragment.collapseSpeedDial(fragment);
			fragment.contentDescriptionHelper.setContentDescriptionValue(fragment.moreButton,
					fragment.getString(R.string.id_btn_open_more_calendar_options),
					DataHelper.getDatabaseString(fragment.getString(R.string.cd_btn_open_more_calendar_options)));
		}
	}
}
