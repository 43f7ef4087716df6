/*
 * Routes clicks on the calendar screen's controls to the owning fragment, with the action code
 * fixed at construction choosing what happens. Codes 0 to 4 open a date picker, open the calendar
 * selection sheet, jump to the current week, or page back or forward. Any other code collapses the
 * speed dial. Codes 0 and 1 read their date from the page in slot 1 of listFragments, which is the
 * slot the pager is reset to.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import java.util.Calendar;
import java.util.Locale;

final class CombiCalendarClickListener implements View.OnClickListener {

	public final int action;
	final CombiCalendarFragment fragment;

	public CombiCalendarClickListener(CombiCalendarFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		int action = this.action;
		CombiCalendarFragment fragment = this.fragment;

		switch (action) {
			case 0:
				Calendar now;
				now = Calendar.getInstance(Locale.getDefault());

				if (fragment.listFragments[1] != null) {
					long timeMillis = fragment.listFragments[1].getFocusTime().getTimeInMillis();
					// A focus time of zero or less counts as unset, so the picker then opens on
					// the current date.
					if (timeMillis > 0) {
						now.setTimeInMillis(timeMillis);
					}
				}

				// The dialog is kept on the fragment so its date-changed listener can be wired
				// before it is shown.
				fragment.datePickerDialog = fragment.createDatePickerDialog(now);
				fragment.datePickerDialog.getDatePicker().setOnDateChangedListener(fragment.dateChangedListener);
				fragment.datePickerDialog.show();
				CombiCalendarFragment.collapseSpeedDial(fragment);
				break;

			case 1:
				CombiCalendarFragment.collapseSpeedDial(fragment);

				// Slot 1 must hold a page here, because this case reads it without the null check
				// that case 0 does.
				Calendar t = fragment.listFragments[1].getStartTime();

				CombiCalendarSelectSheet.newInstance(fragment.getActivity(), t).show();
				break;

			case 2:
				CombiCalendarFragment.collapseSpeedDial(fragment);
				fragment.showWeekAt(Calendar.getInstance().getTimeInMillis());
				break;

			case 3:
				CombiCalendarFragment.selectPreviousPage(fragment);
				break;

			case 4:
				CombiCalendarFragment.selectNextPage(fragment);
				break;
			// Any other code collapses the dial unless isRefreshing is set, which the speed-dial
			// animator listener holds true while an animation runs.
			default:
				if (!fragment.isRefreshing) {
					CombiCalendarFragment.collapseSpeedDial(fragment);
				}
		}
	}
}
