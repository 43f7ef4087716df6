package com.pelnobex.campusm.fragment;

/**
 * Runs notifyDataSetChanged on the notifications adapter. Post it to the UI thread.
 */
final class NotifyAdapterRunnable implements Runnable
{
    final SettingsNotifications notifications;
    
    NotifyAdapterRunnable(final SettingsNotifications notifications) {
        this.notifications = notifications;
    }
    
    @Override
    public final void run() {
        this.notifications.adapter.notifyDataSetChanged();
    }
}
