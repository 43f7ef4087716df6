/*
 * Holds a broker, an application and a mode, and when run calls doStartup on the application with
 * the broker. Mode 0 passes true as the third argument, and every other mode passes false.
 */
package com.pelnobex.campusm.FCM;

import com.pelnobex.campusm.cmApp;

/**
 * Runs the app startup for the notification broker on a background thread.
 */
final class StartupTask implements Runnable
{
    public final int startupMode;
    final FCMNotificationBroker broker;
    final cmApp app;

    public StartupTask(FCMNotificationBroker broker, cmApp application, int mode)
    {
        this.startupMode = mode;
        this.broker = broker;
        this.app = application;
    }

    @Override
    public final void run()
    {
        int mode = this.startupMode;
        FCMNotificationBroker notificationBroker = this.broker;
        cmApp mApp = this.app;
        // The broker starts mode 0 for runStartupMEP and mode 1 for runStartupMEP_MenusOnly.
        switch (mode)
        {
            case 0:
                mApp.doStartup(notificationBroker, false, true);
                break;
            default:
                mApp.doStartup(notificationBroker, false, false);
                break;
        }
    }
}
