package com.pelnobex.campusm.fragment;

import java.util.ArrayList;

final class NotifyAdapterRunnable implements Runnable
{
    final SettingsNotifications notifications;
    final ArrayList rows;
    
    NotifyAdapterRunnable(final SettingsNotifications notifications, final ArrayList rows) {
        this.notifications = notifications;
        this.rows = rows;
    }
    
    @Override
    public final void run() {
        // the adapter adds the rows to its list, which is the screen's items, and is notified
        this.notifications.adapter.addAll(this.rows);
        this.notifications.adapter.notifyDataSetChanged();
    }
}
