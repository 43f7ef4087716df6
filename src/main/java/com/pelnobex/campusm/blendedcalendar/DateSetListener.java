/*
 * Turns the date picked in the dialog into that day's local midnight and hands it, in epoch
 * milliseconds, to the fragment's showWeekAt.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Shows the week of the date chosen in the date picker.
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final CombiCalendarFragment fragment;

    DateSetListener(CombiCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, dayOfMonth, 0, 0, 0);
        // The six-argument set leaves the current milliseconds in place, so a pick at 14:25:07.512
        // would otherwise give 00:00:00.512.
        date.set(Calendar.MILLISECOND, 0);
        fragment.showWeekAt(date.getTimeInMillis());
    }
}
