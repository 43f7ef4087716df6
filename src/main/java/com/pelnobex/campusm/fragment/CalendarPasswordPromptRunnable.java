/*
 * Asks for the calendar password only while the static CalendarSelect.hasrun is false. Completing
 * the prompt starts the background calendar load.
 */
package com.pelnobex.campusm.fragment;

final class CalendarPasswordPromptRunnable implements Runnable {

    final CalendarSelect calendarHost;

    CalendarPasswordPromptRunnable(CalendarSelect calendarHost) {

        this.calendarHost = calendarHost;
    }

    @Override
    public void run() {

        if (!CalendarSelect.hasrun) {

            // The flag is set before the prompt is built, so any repeat run does nothing.
            CalendarSelect.hasrun = true;

            this.calendarHost.app.createPasswordPromptForCalendarView(
                    "CAL", this.calendarHost.getActivity(), new CalendarDialogCompleteListener(this));
        }
    }
}
