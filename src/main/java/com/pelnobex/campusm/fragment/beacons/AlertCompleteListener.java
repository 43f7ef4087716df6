/*
 * When the calendar password dialog completes, this goes back through the prompt runnable and its
 * TimetableResponseHandler to the BeaconRegisterFragment and refreshes that fragment's calendar
 * data.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.cmApp;

final class AlertCompleteListener extends cmApp.OnAlertDialogCompleteListener {
    final PasswordPromptRunnable parent;

    AlertCompleteListener(PasswordPromptRunnable parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onComplete() {
        PasswordPromptRunnable parent = this.parent;

        parent.parent.fragment.refreshCalendarData();
    }
}
