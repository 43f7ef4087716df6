/*
 * Shows the app's calendar password prompt, tagged "CAL", on the fragment's activity. Completing
 * it calls AlertCompleteListener, which refreshes the fragment's calendar data.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.cmApp;

final class PasswordPromptRunnable implements Runnable {
    final TimetableResponseHandler parent;

    PasswordPromptRunnable(TimetableResponseHandler parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        TimetableResponseHandler parent = this.parent;

        cmApp app = (cmApp) parent.fragment.getActivity().getApplication();
        AlertCompleteListener listener = new AlertCompleteListener(this);

        app.createPasswordPromptForCalendarView("CAL", parent.fragment.getActivity(), listener);
    }
}
