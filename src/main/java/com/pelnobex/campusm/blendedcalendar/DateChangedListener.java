package com.pelnobex.campusm.blendedcalendar;

import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Keeps the picker's date, so a picker recreated after a configuration change opens on it.
 */
final class DateChangedListener implements DatePicker.OnDateChangedListener {

    final CombiCalendarFragment fragment;

    DateChangedListener(CombiCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar's month; the current time of day stays, since
        // only the date is kept.
        date.set(year, monthOfYear, dayOfMonth);
        fragment.selectedDate = date;
    }
}
