/*
 * When the calendar password prompt completes, starts the background calendar load on the
 * CalendarSelect reached through the prompt runnable that built this listener.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.cmApp;

final class CalendarDialogCompleteListener extends cmApp.OnAlertDialogCompleteListener {

    final CalendarPasswordPromptRunnable calendarHost;

    CalendarDialogCompleteListener(CalendarPasswordPromptRunnable calendarHost) {

        this.calendarHost = calendarHost;
    }

    @Override
    public void onComplete() {

        CalendarSelect.startBackgroundLoad(this.calendarHost.calendarHost);
    }
}
