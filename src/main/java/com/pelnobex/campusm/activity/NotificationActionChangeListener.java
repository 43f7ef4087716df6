/*
 * Forwards the app's notification-action callback to the holder, which refreshes its notification
 * action through updateNotificationAction.
 */
package com.pelnobex.campusm.activity;

import com.pelnobex.campusm.cmApp;

//Simple listener for notification handler callback.
final class NotificationActionChangeListener extends cmApp.NotificationActionListener {
    private final FragmentHolder holder;

    NotificationActionChangeListener(FragmentHolder activity) {
        this.holder = activity;
    }

    public final void notificationActionChanged() {
        this.holder.updateNotificationAction();
    }
}
