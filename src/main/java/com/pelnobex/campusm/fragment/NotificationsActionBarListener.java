package com.pelnobex.campusm.fragment;

import android.view.View;

/**
 * Done (0) saves the alert subscriptions and goes back; discard (1) goes back unsaved.
 */
final class NotificationsActionBarListener implements View.OnClickListener {
    final SettingsNotifications settings;
    final int action;

    NotificationsActionBarListener(SettingsNotifications settings, int action) {
        this.settings = settings;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Any action other than 0 discards. Saving goes through the screen's own onClick with the
        // pressed view.
        if (action == 0) {
            settings.onClick(v);
        } else {
            settings.getActivity().onBackPressed();
        }
    }
}
