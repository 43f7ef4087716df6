/*
 * Copies the picked date into the student details screen's fields and refreshes its date-of-birth
 * display.
 */
package com.pelnobex.campusm.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class StudentDetailsDateListener implements DatePickerDialog.OnDateSetListener {
    final StaffsEnterStudentDetails details;

    StudentDetailsDateListener(StaffsEnterStudentDetails details)
    {
        this.details = details;
    }

    @Override
    public final void onDateSet(DatePicker pkr, int year, int month, int day)
    {
        details.year = year;
        // The month is the DatePicker value, which runs from 0 for January to 11 for December.
        details.month = month;
        details.dayOfMonth = day;
        StaffsEnterStudentDetails.updateDobDisplay(details);
    }
}
